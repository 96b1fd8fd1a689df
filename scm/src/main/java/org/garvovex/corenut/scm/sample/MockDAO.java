/*
 * Company lookups, with and without a type filter, plus three description updates.
 */
package org.garvovex.corenut.scm.sample;

import java.util.List;

public interface MockDAO {
    List getCompanyNames(String type);

    List getCompanyNames();

    void updateCompanyDesc(String companyId, String desc);

    void updateCompanyDescRE(String companyId, String desc);

    void updateCompanyDescUE(String companyId, String desc);
}
