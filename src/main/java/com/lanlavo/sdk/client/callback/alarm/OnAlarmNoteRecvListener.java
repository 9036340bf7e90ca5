/*
 * Callback interface that hands over received alarm notes as one List of Note objects.
 */
package com.lanlavo.sdk.client.callback.alarm;

import com.lanlavo.sdk.printer.model.timer.note.Note;

import java.util.List;

public interface OnAlarmNoteRecvListener {
    void onAlarmNoteReceived(List<Note> note);
}
