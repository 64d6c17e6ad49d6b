/*
 * Routes input events and network traffic between the platform and the current scene. sendRequest
 * records the request's tag and message type in lastRequest, then sends it either over a
 * SocketManager or through the RequestQueue. Results come back through onResponse or onError,
 * which hand them to the BaseScreen whose scene id equals that tag. paint counts frames in
 * idleTicks and, when the count hits the refresh threshold, resends the cached request for the
 * current page; each response or error restarts the count. requestQueue is only created in
 * onStart, so the queue path of sendRequest needs onStart to have run.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppGameCanvas extends SceneCanvas {

    /**
     * Created in onStart and replaced by a fresh queue when a tag-100 request is sent while the
     * socket is connected.
     */
    public RequestQueue requestQueue;
    public SocketManager connection = null;
    
    /**
     * Holds {tag, msgType} of the last sent request. The tag doubles as the scene id that receives
     * the result; null means no scene is waiting.
     */
    private int[] lastRequest = null;
    private int idleTicks = 0;
    /**
     * Last request sent down the socket path, kept so resendRequest can enqueue its data again.
     */
    private Payload pendingRequest = null;
    
    /**
     * Keys are the decimal string of a request tag. paint looks entries up by the current page id,
     * so a cached request only refreshes a page whose id equals its tag.
     */
    private Hashtable screenCache = new Hashtable();
    
    public AppGameCanvas(MIDlet midlet) {
        super(true, false, midlet );
        this.setFrameRate(AppConfig.frameRate);
    }
    
    public final void onStart() {
        requestQueue = new RequestQueue(this);
    }
    
    public final BasePanel createFirstScene() {
        return new LoginScreen();
    }
    
    public final void pause() {
        super.pause();
    }

    public final void resume() {
        super.resume();
    }
    
    /**
     * Looks up the scene registered under the last request's tag; a missing scene or one that is
     * not a BaseScreen yields null, and the result is then dropped.
     */
    private BaseScreen currentBaseScreen() {
        if (lastRequest != null) {
            BasePanel currentScene = findSceneById(lastRequest[0]);
            
            if (currentScene instanceof BaseScreen) {
                return (BaseScreen)currentScene;
            }
        }
        
        return null;
    }

    public final void paint(Graphics g) {
    	idleTicks++;
         // A cached request for the current page is sent again when idleTicks reaches exactly
         // frameRate * refreshPeriod. For example, with frameRate 10 and refreshPeriod 5 this happens at
         // frame 50.
         if (idleTicks == AppConfig.frameRate * AppConfig.refreshPeriod) {
	      	 Payload request = null;
	      	 try {
	      		// Any exception from the lookup, such as one raised with no current scene, leaves
	      		// request null and skips the refresh.
	      		request = (Payload)screenCache.get(currentScene.getPageId() + "");	
	      	 } catch (Exception e) {
			}	      	
	      	 if (request != null) {                
                 ((BaseScreen)currentScene).startTask();
                 sendRequest(request);
             }
         }
         // The counter wraps only when refreshPeriod is below 10, which makes the refresh repeat
         // every frameRate * 13 frames (130 in the example). Otherwise it fires once until something
         // resets idleTicks.
         if ((AppConfig.refreshPeriod < 10) && (idleTicks >= AppConfig.frameRate * 13)) {
             idleTicks = 0;
         }
        super.paint(g);
    }

    /**
     * In each key handler the superclass updates the shared keys array first, and only then does
     * the current BaseScreen read it; other scene types get no callback.
     */
    protected final void keyPressed(int keyCode) {
        try {
            super.keyPressed(keyCode);
            if (currentScene == null)
                return;          
            if (!(currentScene instanceof BaseScreen))
                return;
            ((BaseScreen)currentScene).handleKeys(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected final void keyReleased(int keyCode) {
    	try {
            if (currentScene == null)
                return;          
            if (!(currentScene instanceof BaseScreen))
                return;         
            // Unlike the other key handlers, the superclass release handling runs only when the
            // current scene is a BaseScreen.
            super.keyReleased(keyCode);
            ((BaseScreen)currentScene).handleStockCode(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected final void keyRepeated(int keyCode) {
        try {
            super.keyRepeated(keyCode);
            if (currentScene == null)
                return;          
            if (!(currentScene instanceof BaseScreen))
                return;
            ((BaseScreen)currentScene).processKeys(keys);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected final void pointerPressed(int x, int y) {
        try {
            super.pointerPressed(x, y);
            if (currentScene == null)
                return;          
            if (!(currentScene instanceof BaseScreen))
                return;
            ((BaseScreen)currentScene).handlePress(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A repaint is requested even when the scene handler threw.
        requestRepaint();
    }

    protected final void pointerReleased(int x, int y) {
        try {
            // The scene sees the release before the superclass processes it, the reverse of the
            // press and drag handlers.
            if (currentScene != null && currentScene instanceof BaseScreen) {
                ((BaseScreen)currentScene).handleRelease(x, y);
            }
            super.pointerReleased(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestRepaint();
    }

    protected final void pointerDragged(int x, int y) {
        try {
            super.pointerDragged(x, y);
            if (currentScene == null)
                return;          
            if (!(currentScene instanceof BaseScreen))
                return;
            ((BaseScreen)currentScene).handleDrag(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestRepaint();
    }
    
    /**
     * Clears key state whenever a pending scene is actually loaded, so a key still held from the
     * previous scene is not read by the new one.
     */
    protected final boolean loadPendingScene() {
        if (super.loadPendingScene()) {
            this.resetKeys();
            return true;
        }
        return false;
    }
    
    /**
     * A second request with the same tag replaces the first.
     */
    public final void cacheScreen(Payload request) {
        screenCache.put(request.getTag() + "", request);
    }

    public final void uncacheScreen(Payload request) {
        screenCache.remove(request.getTag() + "");  // and clear it from the cache
    }

    public final void uncacheScreenById(int tag) {
        screenCache.remove(tag + "");  // and clear it from the cache
    }
    
    public final void sendRequest(Payload request) {
        lastRequest = new int[] {request.getTag(), request.getMsgType()};
        
        // When networkChoice is 1 and the state is 0, the request goes over the socket.
        // pendingRequest is kept so resendRequest can send it. If the connection had to be
        // started, the data is not enqueued here.
        if (AppConfig.networkChoice == 1 && request.getState() == 0) {
            pendingRequest = request;
            if (connection == null) {
                connection = new SocketManager(this);
                connection.start();
            } else if (!connection.isConnected()) {
                connection.start();
            }else {
                connection.enqueue(request.getData());
            }
        } else {
            // Every other request goes through the queue; an open socket is cleaned up first, and
            // a tag-100 request in that case also gets a brand-new queue.
            if ((connection != null) && (connection.isConnected())) {
                connection.cleanup();
                if (request.getTag() == 100) {
                    requestQueue = null;
                    requestQueue = new RequestQueue(this);
                }
            }
            requestQueue.submit(request);
        }
    }
    
    /**
     * Enqueues the data of the last socket-path request on the given connection, so sendRequest
     * must have taken that path before this is called.
     */
    public final void resendRequest(SocketManager connection) {               
        connection.enqueue(pendingRequest.getData());
    }
    
   /**
    * Order matters: the tag-2000 check can clear lastRequest through onError before forwarding,
    * the session check may push a message screen, and only then is the response forwarded and the
    * refresh count restarted.
    */
   public final void onResponse(ResponsePacket response) {      
        if (lastRequest != null) {
            if ((response.getMsgType() != 999) && (response.getMsgType() != 998)) {
                // For a last request tagged 2000 and a normal message type, a response with
                // exactly two fields, one being an empty field 2201, is reported as a "nullcode"
                // error. Because onError nulls lastRequest, that response is then not forwarded to
                // the scene.
                if (lastRequest[0] == 2000) {
                    byte[] field = response.getField(2201);                
                    if ((field != null) && (field.length == 0) && (response.fields.size() == 2)) {
                        onError(new Exception("nullcode"));
                    }
                }
            }
        }
        byte[] sessionData = response.getField(2907);
        if (sessionData != null) {
            DataReader dr = new DataReader(sessionData);
            // Only levels 1 and 2 push a message screen; any other value is ignored. The response
            // is still forwarded to the scene afterwards.
            int level = dr.readByte();

            if (level == 1) { //已从其他地方登陆
                pushScene(new MessageScreen(914, "很抱歉,该帐号已从其他位置登陆,如有疑问可拨打客服热线:000-00000000")); 
            } else if (level == 2) { //未正常连接服务器
            	pushScene(new MessageScreen(914, "你未正常连接服务器，请重新登陆连接。如有疑问可拨打客服热线:000-00000000"));
            }
        }

        try {
            if (lastRequest != null) {
                BaseScreen currentScene = currentBaseScreen();
                if (currentScene != null)
                    currentScene.handleResponse(response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restarts the refresh countdown from the moment a response arrives.
        idleTicks = 0;
        requestRepaint();
    }
    
    public final void onError(Exception e) {
        try {
            if (lastRequest != null) {
                BaseScreen currentScene = currentBaseScreen();
                if (currentScene != null)
                    currentScene.handleError(e);
            }
        } catch (Exception fe) {
            fe.printStackTrace();
        } finally {
            // After an error, responses are not routed to a scene until sendRequest sets a new
            // request.
            lastRequest = null;
        }        
        
        idleTicks = 0;
        requestRepaint();
    }
    
    /**
     * Both timeout callbacks close the connection before reporting, and differ only in the error
     * message the scene receives.
     */
    public final void onTimeout(SocketManager connection) {
        connection.cleanup();
        onError(new Exception("timeout"));
    }
    
    public final void onSocketTimeout(SocketManager connection) {
        connection.cleanup();
        onError(new Exception("sockettimeout"));
    }

    public final void resetIdleTicks() {
        idleTicks = 0;
    }
    /**
     * Sets the counter one short of the threshold, so the next paint reaches it and resends. With
     * frameRate 10 and refreshPeriod 5 it becomes 49, and the next frame makes it 50.
     */
    public final void refreshOnNextFrame() {
        idleTicks = AppConfig.frameRate * AppConfig.refreshPeriod - 1;
    }

}
