/*
 * Client that obtains a remote MockService proxy. It first loads the spring-ejb.xml application
 * context and looks up the ejbConf bean, then asks ServiceClientRmiFactory for the sample
 * MockService.
 */
package org.garvovex.corenut.scm.client;

import java.util.List;

import org.garvovex.corenut.scm.sample.MockService;
import org.garvovex.corenut.scm.stub.ServiceClientRmiFactory;
import org.garvovex.corenut.scm.support.ExtendXmlApplicationContext;

public class MockServiceClient {

    private MockService service;

    public MockServiceClient() {
        // The context and the ejbConf lookup run before the factory is created. The returned bean
        // itself is discarded.
        ExtendXmlApplicationContext ctx =  new ExtendXmlApplicationContext("org/garvovex/corenut/scm/spring-ejb.xml");
        ctx.getBean("ejbConf");
        ServiceClientRmiFactory factory = new ServiceClientRmiFactory();
        service = factory.getService(MockService.class);
    }
    
    public List retrieveCompanyNames(){
        // Calls the no-argument lookup of the sample MockService through the proxy.
        return service.getCompanyNames();
    }
    
    
}
