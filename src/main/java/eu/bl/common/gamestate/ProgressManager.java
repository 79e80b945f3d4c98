/*
 * Singleton that owns the progress nodes and persists them as one "gameState" blob: a version
 * header, the current difficulty id, then per node its size, id and payload. resume prepares every
 * node, restores the blob, finishes the nodes and re-saves when a blob was loaded. save serialises
 * into a fresh buffer of the application's stateBufferSize.
 */
package eu.bl.common.gamestate;

import eu.brisarex.base.ImageUtils;
import eu.brisarex.base.ScreenApplication;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ProgressManager {

    protected int version = 2;

    public void setCurrentDifficulty(int currentId) {
        DifficultyProgress node = findDifficulty(currentId);
        if (node != null) {
            this.currentId = currentId;
            currentDifficulty = node;
        }
    }

    public void addDifficulty(DifficultyProgress node) {
        // The first difficulty added becomes current until setCurrentDifficulty picks another.
        if (currentDifficulty == null) {
            currentDifficulty = node;
            currentId = node.getStateId();
        }
        difficulties.add(node);
        nodes.add(node);
    }

    protected void writeNodes(ByteBuffer data) {
        ImageUtils.writeVersion(data, version);
        data.putInt(currentId);
        for (int i = 0, count = nodes.size(); i < count; i++) {
            ProgressNode node = (ProgressNode) nodes.get(i);
            writeNode(node, data);
        }
    }

    protected boolean writeNode(ProgressNode node, ByteBuffer data) {
        boolean result = false;
        if (node != null) {
            int start = data.position();
            // A zero size is written first and patched later with the payload length, which
            // excludes the 8 bytes of size and id; a node that declines rewinds the position so
            // its header is overwritten by the next write.
            data.putInt(0);
            data.putInt(node.id);
            if (!node.writeTo(data)) {
                ((Buffer) data).position(start);
            } else {
                data.putInt(start, data.position() - start - 8);
                result = true;
            }
        }
        return result;
    }

    protected int readNodes(ByteBuffer data) {
        try {
            setCurrentDifficulty(data.getInt());
            while (data.hasRemaining()) {
                int nodeSize = data.getInt(), nodeId = data.getInt();
                // Each node reads from its own slice of exactly nodeSize bytes and the outer
                // position then jumps by nodeSize, so a node that reads less cannot shift the next
                // one.
                readNode(nodeId, ByteBuffer.wrap(data.array(), data.arrayOffset() + data.position(), nodeSize));
                ((Buffer) data).position(data.position() + nodeSize);
            }
        } catch (Throwable e) {
            // a damaged state keeps whatever was read before the error
        }
        // Always 0, so restore reports success whenever a saved buffer was loaded.
        return 0;
    }

    /**
     * Unknown ids read nothing and return false; only the first node with a matching id reads.
     */
    protected boolean readNode(int id, ByteBuffer buffer) {
        boolean result = false;
        for (int i = 0, count = nodes.size(); i < count; i++) {
            ProgressNode node = (ProgressNode) nodes.get(i);
            if (node.id == id) {
                result = node.readFrom(buffer);
                break;
            }
        }
        return result;
    }

    public DifficultyProgress findDifficulty(int id) {
        DifficultyProgress node = null;
        for (int i = 0, count = difficulties.size(); i < count; i++) {
            node = (DifficultyProgress) difficulties.get(i);
            if (node.id == id) return node;
        }
        return null;
    }

    protected static boolean restore() {
        ByteBuffer buffer = ImageUtils.loadState("gameState", instance.version);
        return buffer != null && instance.readNodes(buffer) == 0;
    }

    protected ArrayList difficulties;
	protected ArrayList nodes;

    public DifficultyProgress currentDifficulty;
    public BoxProgress currentBox;
    public int currentId;

    public static ProgressManager instance;

    public static void init() {
        if (instance == null) {
            instance = new ProgressManager();
            ScreenApplication.instance.modules.add(instance);
        }
    }

    public static void resume() {
        ArrayList all = instance.nodes;
        // all is the nodes list itself, so currentBox becomes a regular node that save also
        // writes.
        if (instance.currentBox != null) {
            all.add(instance.currentBox);
        }

        for (int i = 0, max = all.size(); i < max; i++) {
            ProgressNode node = (ProgressNode) all.get(i);
            node.prepare();
        }

        boolean dataRestored = restore();

        for (int i = 0, max = all.size(); i < max; i++) {
            ProgressNode node = (ProgressNode) all.get(i);
            node.finish();
        }

        // currentDifficulty is still null only if no difficulty was added; the id read from the
        // state is applied again now.
        if (instance.currentDifficulty == null) {
            instance.setCurrentDifficulty(instance.currentId);
        }

        if (dataRestored) {
            save();
        }
    }

    public static void save() {
        if (instance != null) {
            // The buffer is fixed at stateBufferSize, so a larger state makes the puts throw
            // BufferOverflowException.
            ByteBuffer all = ByteBuffer.allocate(ScreenApplication.instance.stateBufferSize);
            instance.writeNodes(all);
            ImageUtils.saveState("gameState", all);
        }
    }

    private ProgressManager() {
	    nodes = new ArrayList();
	    difficulties = new ArrayList();
    }
}
