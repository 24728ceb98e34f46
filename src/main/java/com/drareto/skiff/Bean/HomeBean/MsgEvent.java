package com.drareto.skiff.Bean.HomeBean;

import java.util.Vector;

/**
 * Posted sticky on EventBus before a reader starts: the chapter list and the chosen chapter.
 */
public class MsgEvent {
    private Vector<DataEntity> content;
    private int selIndex;

    public MsgEvent(Vector<DataEntity> content, int selIndex) {
        this.content = content;
        this.selIndex = selIndex;
    }

    public Vector<DataEntity> getContent() {
        return content;
    }

    public int getSelIndex() {
        return selIndex;
    }
}
