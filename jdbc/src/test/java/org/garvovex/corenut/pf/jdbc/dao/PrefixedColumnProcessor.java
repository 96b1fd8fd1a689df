/*
 * Collects one string per startProcess call: the prefix joined to the first value of the row
 * passed in. initialize must run first, because it creates the list that startProcess adds to and
 * getResult returns. The prefix comes in through setPrefix, and a null prefix yields text such as
 * "nullamy". With prefix "user:" the five users give user:amy through user:eve, as UserDaoTest
 * expects. Paging, snippets and metadata are accepted but do not change the result.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import java.util.ArrayList;
import java.util.List;

import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;

/** A result processor of a resultProDef: the first column of each row, with a prefix set as an initial property. */
public class PrefixedColumnProcessor implements ResultProcessor<List<String>> {
    private String prefix;
    private List<String> result;
    private List<RowColumnMetaData> metaDatas;

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void initialize() {
        result = new ArrayList<String>();
    }

    public List<String> getResult() {
        return result;
    }

    public List<RowColumnMetaData> getMetaDatas() {
        return metaDatas;
    }

    public void setMetaDatas(List<RowColumnMetaData> metaDatas) {
        this.metaDatas = metaDatas;
    }

    public void setPageOption(PageOption pageOption) {
    }

    public void startProcess(List<?> rows) {
        result.add(prefix + rows.get(0));
    }

    public List<?> getResultSnippet(String... names) {
        return null;
    }

    public void setResultSnippet(String name, Object value) {
    }

    public void endProcess() {
    }
}
