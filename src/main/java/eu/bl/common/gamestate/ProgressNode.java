/*
 * Base persisted node: writeTo emits a one-byte marker (100 by default, omitted when negative) and
 * readFrom rejects data whose first byte differs, with subclasses adding their payload after
 * calling these.
 */
package eu.bl.common.gamestate;

import java.nio.ByteBuffer;

public class ProgressNode {
    public void prepare() {
    }

    public void finish() {
    }

    public boolean readFrom(ByteBuffer data) {
        boolean result = data != null;
        if (result && marker >= 0) {
            result = data.get() == marker;
        }
        return result;
    }

    public boolean writeTo(ByteBuffer data) {
        if (marker >= 0) {
            data.put(marker);
        }
        return true;
    }

    protected byte marker;

    protected int id;

    public ProgressNode(int id) {
        marker = 100;
        this.id = id;
    }
}
