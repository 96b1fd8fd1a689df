/*
 * Declares the note operations NoteServiceImpl runs, each annotated with the kind of statement it
 * maps to.
 */
package org.garvovex.corenut.example;

import java.util.List;

import org.garvovex.corenut.pf.core.DataAccessObject;
import org.garvovex.corenut.pf.core.annotation.Delete;
import org.garvovex.corenut.pf.core.annotation.Insert;
import org.garvovex.corenut.pf.core.annotation.Parameter;
import org.garvovex.corenut.pf.core.annotation.Select;
import org.garvovex.corenut.pf.core.annotation.Update;

/** Its queries are in NoteDao.xml beside it. */
public interface NoteDao extends DataAccessObject {
    @Update
    int createTable();

    @Delete
    int clearNotes();

    /**
     * The content argument is exposed to the statement under the name content.
     */
    @Insert
    int insertNote(@Parameter(name = "content") String content);

    /**
     * Note.class gives the element type of the returned list.
     */
    @Select(rtnTypeParameter = Note.class)
    List<Note> listNotes();
}
