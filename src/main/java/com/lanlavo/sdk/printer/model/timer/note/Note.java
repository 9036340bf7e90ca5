/*
 * Mutable on/off entry for one note, with plain getters and setters and a toString of all three
 * fields.
 */
package com.lanlavo.sdk.printer.model.timer.note;

import com.lanlavo.sdk.api.entity.base.BaseEntity;

/**
 * 便签开关：noteId 1 闹钟便签，2 番茄钟便签；noteON 1 开，0 关
 */
public class Note extends BaseEntity {

    private int noteId;
    private int noteON;
    private int noteType;

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public int getNoteON() {
        return noteON;
    }

    /**
     * An int, not a boolean; any value other than 1 or 0 is kept as given and returned unchanged
     * by getNoteON.
     */
    public void setNoteON(int noteON) {
        this.noteON = noteON;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    @Override
    public String toString() {
        return "Note{noteId=" + noteId + ", noteON=" + noteON + ", noteType=" + noteType + '}';
    }
}
