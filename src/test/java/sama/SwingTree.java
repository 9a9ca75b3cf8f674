package sama;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;

/**
 * What the console tests share to drive a window: its components found by type and button text,
 * the showing frame of a title, and waiting for what a click sets off on other threads.
 */
public final class SwingTree {

    private SwingTree() {
    }

    /** @return the components of this type in c's tree, c included, in tree order. */
    public static <T> List<T> all(Component c, Class<T> type) {
        List<T> list = new ArrayList<T>();
        if (type.isInstance(c)) list.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents()) list.addAll(all(child, type));
        return list;
    }

    /** @return the first button with this text in c's tree. */
    public static AbstractButton button(Component c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) if (text.equals(b.getText())) return b;
        throw new AssertionError("no button " + text);
    }

    /** @return the showing frame with this title, or null. */
    public static JFrame frame(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle())) return (JFrame) f;
        return null;
    }

    /** Waits up to 5 s for the condition, failing the test when it stays false. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20))
            assertTrue("timed out", System.currentTimeMillis() < end);
    }
}
