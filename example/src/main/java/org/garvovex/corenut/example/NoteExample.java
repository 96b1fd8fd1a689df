package org.garvovex.corenut.example;

import org.garvovex.corenut.scm.skeleton.ServiceSkeletonMockBean;
import org.garvovex.corenut.scm.stub.ServiceClientMockFactory;

/**
 * Calls the published NoteService through the mock client and skeleton, without a container.
 * The database is the bean getSysDataSource of config/example-datasource.xml: the local MariaDB,
 * or -Ddb.host=.. -Ddb.user=.. -Ddb.password=..
 */
public class NoteExample {

    public static void main(String[] args) {
        ServiceSkeletonMockBean skeleton = new ServiceSkeletonMockBean();
        skeleton.setServiceContextConfig("config/example-services.xml");
        skeleton.setRollbackAfterInvocation(false);
        skeleton.initialize();
        ServiceClientMockFactory factory = new ServiceClientMockFactory();
        factory.setSkeleton(skeleton);
        NoteService service = factory.getService(NoteService.class);

        service.prepare();
        for (String content : args.length > 0 ? args : new String[] {"hello", "corenut"}) {
            System.out.println("DAO wrote " + service.addNote(content) + " row: " + content);
        }
        System.out.println("DAO read:");
        for (Note note : service.listNotes()) {
            System.out.println("  " + note.getId() + " " + note.getContent());
        }
    }
}
