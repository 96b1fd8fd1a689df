package org.garvovex.corenut.example;

import java.util.List;

import org.garvovex.corenut.pf.core.DaoProxyFactory;

/** The service bean: each call runs in the skeleton's resource pool, where its DAO gets its connection. */
public class NoteServiceImpl implements NoteService {

    private NoteDao dao() {
        return new DaoProxyFactory().getDAOByInterf(NoteDao.class);
    }

    public void prepare() {
        dao().createTable();
        dao().clearNotes();
    }

    public int addNote(String content) {
        return dao().insertNote(content);
    }

    public List<Note> listNotes() {
        return dao().listNotes();
    }
}
