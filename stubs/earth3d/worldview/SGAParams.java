/*
 * Stand-in for the 3D earth viewer's attachment parameters (earth3d.worldview.SGAParams), handed
 * by the globe host to each tool it loads. The graphics tools read nothing from it.
 */
package earth3d.worldview;

/**
 * Parameters the globe passes to a SceneGraphAttachment. Carries nothing.
 */
public class SGAParams {
}
