/*
 * Receiver of widget messages that also exposes the scene canvas.
 */
package unnamed;

//主动作处理接口类
public interface MidletEventHandler
{
    /**
     * 处理窗口的主要动作
     */
	public abstract void handleEvent(Message message);

	public abstract SceneCanvas getCanvas();
}
