/*
 * Holds one level of a map tree read from a stream. Each SceneNode of kind 0 may carry a child
 * SceneGroup one sceneId deeper, so groups and nodes nest alternately. The finders walk kind-0
 * nodes depth first, and the scene finders record in currentIndex, at every level they pass, which
 * node led to the match. loadStep starts image loads for its nodes, and isReady reports when those
 * loads have finished.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SceneGroup {
    public int sceneId;
    public byte nodeCount;
    public SceneNode[] nodes;
    public SceneGroup parentScene;
    public SceneNode parentNode;
    public int currentIndex;
    /**
     * Static group used by SceneNode.triggerEvent when a lookup in the parent scene finds nothing.
     */
    public static SceneGroup currentScene;

    public SceneGroup(DataInputStream stream, int sceneId) throws IOException {
        this.sceneId = sceneId;
        this.nodeCount = stream.readByte();
        this.nodes = new SceneNode[this.nodeCount];
        for (int i = 0; i < this.nodeCount; i++) {
            this.nodes[i] = new SceneNode(stream, this);
        }
    }

    public final void loadStep() {
        for (int i = 0; i < this.nodeCount; i++) {
            this.nodes[i].triggerEvent();
        }
        // At sceneId 3 the node above the parent group is loaded instead of this group's own
        // parent node; either step is skipped when that node is absent.
        if (this.sceneId == 3) {
            if (this.parentScene != null && this.parentScene.parentNode != null) {
                this.parentScene.parentNode.stopPlayback();
            }
        } else if (this.parentNode != null) {
            this.parentNode.stopPlayback();
        }
    }

    public final boolean isReady() {
        for (int i = 0; i < this.nodeCount; i++) {
            if (!this.nodes[i].isReady()) {
                return false;
            }
        }
        return true;
    }

    public final void refreshFocus() {
        SceneNode node = this.nodes[this.currentIndex];
        if (node.kind == 0) {
            TextBox.getInstance().showCentered(node.description, 8, 228, 225, 47);
        }
    }

    /**
     * A match on endX returns this group, since every node's parentGroup is the group that read
     * it.
     */
    public final SceneGroup findSceneByExit(short id) {
        for (int i = 0; i < this.nodeCount; i++) {
            if (this.nodes[i].kind == 0) {
                if (this.nodes[i].endX == id) {
                    this.currentIndex = i;
                    return this.nodes[i].parentGroup;
                }
                SceneGroup found;
                if (this.nodes[i].childGroup != null && (found = this.nodes[i].childGroup.findSceneByExit(id)) != null) {
                    this.currentIndex = i;
                    return found;
                }
            }
        }
        // Fallback: every node's parentGroup is this group, so this returns this group only when
        // it has no parent scene; child groups return null here, letting the search continue in
        // their parent.
        for (int i = 0; i < this.nodeCount; i++) {
            if (this.nodes[i].parentGroup.parentScene == null) {
                return this.nodes[i].parentGroup;
            }
        }
        return null;
    }

    public final SceneGroup findSceneByEntry(short id) {
        for (int i = 0; i < this.nodeCount; i++) {
            if (this.nodes[i].kind == 0) {
                if (this.nodes[i].startX == id) {
                    this.currentIndex = i;
                    return this.nodes[i].parentGroup;
                }
                SceneGroup found;
                if (this.nodes[i].childGroup != null && (found = this.nodes[i].childGroup.findSceneByEntry(id)) != null) {
                    this.currentIndex = i;
                    return found;
                }
            }
        }
        return null;
    }

    public final SceneNode findNodeById(short id) {
        for (int i = 0; i < this.nodeCount; i++) {
            if (this.nodes[i].kind == 0) {
                if (this.nodes[i].startX == id) {
                    return this.nodes[i];
                }
                SceneNode found;
                if (this.nodes[i].childGroup != null && (found = this.nodes[i].childGroup.findNodeById(id)) != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the index of the first node at level 2, or 0 when there is none; the result becomes
     * a child group's starting currentIndex.
     */
    public final byte findHintIndex() {
        for (int i = 0; i < this.nodes.length; i++) {
            if (this.nodes[i].level == 2) {
                return (byte) i;
            }
        }
        return 0;
    }
}
