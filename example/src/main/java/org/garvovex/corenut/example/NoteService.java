/*
 * NoteExample calls prepare before addNote and listNotes on this published service.
 */
package org.garvovex.corenut.example;

import java.util.List;

import org.garvovex.corenut.scm.PublishedService;

@PublishedService
public interface NoteService {
    void prepare();

    int addNote(String content);

    List<Note> listNotes();
}
