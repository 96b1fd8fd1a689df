/*
 * Groups four DAO interfaces that each declare countUsers and differ only in how their query file
 * is found. The file comes from an annotation, from the factory's map, or is not found, and one
 * interface has no method annotation at all.
 */
package org.garvovex.corenut.pf.jdbc.dao;

import org.garvovex.corenut.pf.core.DataAccessObject;
import org.garvovex.corenut.pf.core.annotation.DaoConfig;
import org.garvovex.corenut.pf.core.annotation.Select;

/** DAO interfaces whose query file is found in other ways, or not at all. */
public interface ConfigDaos {

    /**
     * The resource path here is used when the factory's map has no entry for this interface.
     */
    @DaoConfig(resource = "org/garvovex/corenut/pf/jdbc/dao/count-queries.xml")
    interface AnnotatedDao extends DataAccessObject {
        @Select
        int countUsers();
    }

    interface MappedDao extends DataAccessObject {
        @Select
        int countUsers();
    }

    /**
     * Without a kind annotation the factory rejects this interface even though its file is mapped.
     */
    interface NoAnnotationDao extends DataAccessObject {
        int countUsers();
    }

    interface MissingFileDao extends DataAccessObject {
        @Select
        int countUsers();
    }
}
