/*
 * Stand-in for the 3D earth viewer's plug-in base class (earth3d.worldview.SceneGraphAttachment).
 * The real globe renders a live Java3D universe; that needs Java3D's native libraries, so this
 * stand-in keeps the globe's scene as a plain (not live) BranchGroup and renders nothing.
 */
package earth3d.worldview;

import java.awt.EventQueue;

import javax.media.j3d.BranchGroup;
import javax.swing.JFrame;

/**
 * A tool loaded into the globe. It attaches one branch to the globe's scene; its windows and
 * threads end when the tool cancels them.
 */
public class SceneGraphAttachment {

    /** The globe's scene, under which every tool's branch is attached. */
    private static final BranchGroup globeRoot = new BranchGroup();

    static {
        globeRoot.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        globeRoot.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        globeRoot.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
    }

    private BranchGroup attachment;

    public SceneGraphAttachment(SGAParams params) {
    }

    /**
     * Host side: the globe's scene; each loaded tool's branch is one child.
     */
    public static BranchGroup getGlobeRoot() {
        return globeRoot;
    }

    /**
     * Attaches no branch: removes the one attached before, if any.
     */
    protected void modifyAttachment() {
        modifyAttachment(null);
    }

    /**
     * Attaches branch to the globe in place of the branch attached before.
     */
    protected void modifyAttachment(BranchGroup branch) {
        synchronized (globeRoot) {
            detachBranch();
            if (branch != null) {
                globeRoot.addChild(branch);
            }
            attachment = branch;
        }
    }

    /**
     * Detaches the tool's branch from the globe.
     */
    protected void unload() {
        synchronized (globeRoot) {
            detachBranch();
        }
        System.out.println("Globe: " + getClass().getName() + " unloaded");
    }

    protected void registerWindow(JFrame frame) {
    }

    protected void registerInterrupt(Thread thread) {
    }

    /**
     * Disposes the registered window, on the event thread.
     */
    protected void cancelWindow(JFrame frame) {
        if (frame != null) {
            if (EventQueue.isDispatchThread()) {
                frame.dispose();
            } else {
                EventQueue.invokeLater(frame::dispose);
            }
        }
    }

    /**
     * Interrupts the registered thread.
     */
    protected void cancelInterrupt(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    private void detachBranch() {
        if (attachment != null) {
            attachment.detach();
            attachment = null;
        }
    }
}
