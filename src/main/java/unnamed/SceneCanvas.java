/*
 * Runs a game loop on its own thread over a stack of BasePanel scenes kept in the scenes Vector,
 * whose last element is the top. The constructor starts the thread; run() calls onStart and
 * createFirstScene, loads that first scene, then repaints each frame, and on frames flagged by
 * needRepaint applies queued removals and a pending scene replacement. Most stack changes lock the
 * scenes Vector, which paint also locks, and they keep each scene's setFillMode value equal to its
 * index. Key events are mapped through getGameAction into the public keys array, and pointer
 * events into a single touch point.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public abstract class SceneCanvas extends GameCanvas implements Runnable {
   private MIDlet midlet;
   private boolean running;
   private Vector scenes;
   /**
    * The scene that gets input; normally the top of the stack, and moved down or cleared as scenes
    * are removed.
    */
   protected BasePanel currentScene;
   private BasePanel paintingScene;
   /**
    * Marks that pendingScene holds a scene for loadPendingScene, which replaces the whole stack
    * with it.
    */
   private boolean hasPendingScene;
   private BasePanel pendingScene;
   /**
    * Pressed flags, allocated with 21 slots in run(): 0 to 4 for up, down, left, right and fire, 5
    * to 10 for game actions -1 to -6, 11 to 19 for digits 1 to 9, and 20 for key code -8.
    */
   public boolean keys[];
   /**
    * Key-state snapshot from resetKeys; getKeyStates reports 0 while the hardware state still
    * equals it.
    */
   private int lastKeyStates;
   private int gameAction;
   private Point touch;
   private int lastKeyCode;
   /**
    * Minimum frame length in milliseconds; 0 until setFrameRate is called, which means no sleep.
    */
   private long frameDelayMs;
   private boolean scenesChanged;
   /**
    * Scenes queued for removeQueuedScenes to drop on the game thread.
    */
   private Vector scenesToRemove;
   private boolean busy;
   private boolean paused;
   /**
    * Marks a frame that needs a full paint plus scene housekeeping; set by most stack changes and
    * by requestRepaint, cleared by the loop after painting.
    */
   private boolean needRepaint;
   private int paintIndex;
   private boolean forceFullPaint;
   private boolean firstPaint;

   /**
    * The game thread is started last, so run(), and with it the subclass's onStart and
    * createFirstScene, can run before a subclass constructor has finished setting its own fields.
    */
   public SceneCanvas(boolean flagOne, boolean flagTwo, MIDlet midlet) {
      super(false);
      this.running = false;
      this.scenes = new Vector();
      this.currentScene = null;
      this.paintingScene = null;
      this.hasPendingScene = false;
      this.pendingScene = null;
      this.frameDelayMs = 0L;
      this.scenesChanged = false;
      this.scenesToRemove = new Vector();
      this.busy = false;
      this.paused = false;
      this.needRepaint = true;
      this.forceFullPaint = false;
      this.firstPaint = true;
      this.midlet = midlet;
      this.setFullScreenMode(true);
      (new Thread(this)).start();
   }

   public final MIDlet getMIDlet() {
      return this.midlet;
   }

   public final int getSceneCount() {
      return this.scenes.size();
   }

   /**
    * Removes any scene on the stack with the same pageId, which exits it, then puts the new one on
    * top with its index as fill mode, attaches this canvas and calls enter. Key state is cleared
    * first so a key held during the switch does not act on the new scene. A null scene only flags
    * a repaint.
    */
   public final void pushScene(BasePanel scene) {
		this.needRepaint = true;
		if (scene == null) {
			return;
		}
		this.removeSceneById(scene.pageId, true);
		this.resetKeys();
		synchronized (this.scenes) {
			this.currentScene = scene;
			if (scene != null) {
				try {
					synchronized (this.scenes) {
						int size = this.scenes.size();
						this.scenes.addElement(scene);
						scene.setFillMode(size);
						scene.setCanvas(this);
						scene.enter();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

   /**
    * Renumbers every scene so its fill mode matches its position after a removal.
    */
   private void updateSceneIndices() {
      for(int i = 0; i < this.scenes.size(); ++i) {
         ((BasePanel)this.scenes.elementAt(i)).setFillMode(i);
      }
   }

   /**
    * Drops every scene except the one with page id 1000, calling exit on the others, and leaves
    * that scene as the only and current one. If no such scene is on the stack nothing changes.
    * Exceptions from single exit calls are swallowed so the remaining ones still run.
    */
   public final void replaceAllScenes(int sceneId, boolean flag) {
		BasePanel kept;
		if ((kept = this.findSceneById(1000)) == null) {
			return;
		}
		this.needRepaint = true;
		try {
			synchronized (this.scenes) {
				for (int i = 0; i < this.scenes.size(); ++i) {
					try {
						if (this.scenes.elementAt(i) != kept) {
							((BasePanel) this.scenes.elementAt(i)).exit();
						}
					} catch (Exception ignored) {
					}
				}
				this.scenes.removeAllElements();
				this.scenes.addElement(kept);
				this.scenesChanged = true;
				// After the clear the kept scene is the only element, so this makes it current.
				if (kept != this.currentScene) {
					if (this.scenes.size() > 0) {
						this.currentScene = (BasePanel) this.scenes.elementAt(this.scenes.size() - 1);
					} else {
						this.currentScene = null;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.updateSceneIndices();
		}
	}

	/**
	 * Exits and removes the given scene; exit is called even if the scene is not on the stack.
	 * When it is the current scene, or none is current, the element just below the top becomes
	 * current, which is the next scene down when the removed one is on top; with one scene left,
	 * current becomes null. Removing a scene that is not current leaves current unchanged.
	 */
	public final void removeScene(BasePanel scene, boolean flag) {
		if (scene == null) {
			return;
		}
		this.needRepaint = true;
		try {
			synchronized (this.scenes) {
				int active = 0;
				if (this.currentScene == null || scene == this.currentScene) {
					active = 1;
				}
				if (this.scenes.indexOf(scene) >= 0 && active != 0) {
					if (this.scenes.size() > 1) {
						BasePanel previous = (BasePanel) this.scenes.elementAt(this.scenes.size() - 2);
						if (previous == null) {
							this.currentScene = null;
						} else {
							if (this.scenes.indexOf(previous) != -1) {
								this.currentScene = previous;
							}
						}
					} else {
						this.currentScene = null;
					}
				}
				try {
					scene.exit();
				} catch (Exception ignored) {
				}
				this.scenes.removeElement(scene);
				this.scenesChanged = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.updateSceneIndices();
		}
	}

   /**
    * Removes the first scene with this page id, exits it, and if it was current makes the new top
    * current. An unknown id only flags a repaint and renumbers.
    */
   public final void removeSceneById(int id, boolean flag) {
		BasePanel target = this.findSceneById(id);
		this.needRepaint = true;
		try {
			synchronized (this.scenes) {
				if (target != null) {
					int indexOf = this.scenes.indexOf(target);
					this.scenes.removeElement(target);
					this.scenesChanged = true;
					if (indexOf >= 0) {
						if (target == this.currentScene) {
							if (this.scenes.size() > 0) {
								this.currentScene = (BasePanel) this.scenes.elementAt(this.scenes.size() - 1);
							} else {
								this.currentScene = null;
							}
						}
						try {
							target.exit();
						} catch (Exception ignored) {
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.updateSceneIndices();
		}
	}

   /**
    * Searches bottom to top and returns the first match, or null; it does not lock the scenes
    * Vector.
    */
   public final BasePanel findSceneById(int id) {

      for(int index = 0; index < this.scenes.size(); ++index) {
         BasePanel candidate;
         if ((candidate = (BasePanel)this.scenes.elementAt(index)).getPageId() == id) {
            return candidate;
         }
      }

      return null;
   }

   /**
    * Applies a staged scene: exits and removes every scene, then puts the pending one alone at
    * index 0 and enters it. Returns true when a scene was loaded, false when none was staged. The
    * staging is cleared even if enter throws.
    */
   protected boolean loadPendingScene() {
      if (this.hasPendingScene && this.pendingScene != null) {
         synchronized(this.scenes) {
            if (this.scenes.size() > 0) {
               this.currentScene = null;

               for(int i = 0; i < this.scenes.size(); ++i) {
                  try {
                     ((BasePanel)this.scenes.elementAt(i)).exit();
                  } catch (Exception ignored) {
                  }
               }

               this.scenes.removeAllElements();
               // Gives the collector a chance to reclaim the old scenes before the new one is
               // entered.
               System.gc();
               Thread.yield();
            }
         }

         try {
            this.pendingScene.setCanvas(this);
            this.pendingScene.setFillMode(0);
            this.currentScene = this.pendingScene;
            this.scenes.addElement(this.currentScene);
            this.currentScene.enter();
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.pendingScene = null;
         this.hasPendingScene = false;
         return true;
      } else {
         return false;
      }
   }

   /**
    * Drops queued scenes without calling exit on them, makes the new top current, and empties the
    * queue even on failure. Renumbering and collection then run if any stack change since the last
    * pass set scenesChanged.
    */
   private void removeQueuedScenes() {
      if (this.scenesToRemove.size() > 0) {
         try {
            synchronized(this.scenes) {
               this.scenesChanged = true;

               BasePanel queued;
               for(int i = 0; i < this.scenesToRemove.size(); ++i) {
                  queued = (BasePanel)this.scenesToRemove.elementAt(i);
                  this.scenes.removeElement(queued);
               }

               if (this.scenes.size() > 0) {
                  this.currentScene = (BasePanel)this.scenes.elementAt(this.scenes.size() - 1);
               } else {
                  this.currentScene = null;
               }
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         } finally {
            this.scenesToRemove.removeAllElements();
         }
      }

      if (this.scenesChanged) {
         this.scenesChanged = false;
         this.updateSceneIndices();
         System.gc();
         Thread.yield();
      }

   }

   public void pause() {
      this.paused = true;
   }

   public void resume() {
      this.paused = false;
   }

	public void run() {
		// Keys are allocated here on the game thread, so key events that arrive before this point
		// find keys null.
		this.keys = new boolean[21];
		this.onStart();
		// touchMode is 1 on devices with pointer events and 2 otherwise.
		if (this.hasPointerEvents()) {
			AppConfig.touchMode = 1;
		} else {
			AppConfig.touchMode = 2;
		}
		// Screen size is taken from the clip of the canvas graphics, after the constructor asked
		// for full-screen mode.
		AppConfig.screenWidth = this.getGraphics().getClipWidth();
		AppConfig.screenHeight = this.getGraphics().getClipHeight();
		BasePanel first;
		// A null first scene leaves the stack empty, and paint then draws nothing.
		if ((first = this.createFirstScene()) != null) {
			this.hasPendingScene = true;
			this.pendingScene = first;
		}
		this.loadPendingScene();
		this.running = true;
		this.needRepaint = true;
		while (this.running) {
			try {
				long frameStart = System.currentTimeMillis();
				// Flagged frames paint in full because paint reads needRepaint while
				// serviceRepaints runs. Queued removals and a staged scene are applied only after
				// that paint, and the flag is cleared after them.
				if (this.needRepaint) {
					this.repaint();
					this.serviceRepaints();
					this.removeQueuedScenes();
					this.loadPendingScene();
					this.needRepaint = false;
					long elapsed;
					// Sleeps out the rest of the frame: with setFrameRate(20) the delay is 50 ms,
					// so a 12 ms frame sleeps 38 ms.
					if ((elapsed = System.currentTimeMillis() - frameStart) < this.frameDelayMs) {
						try {
							Thread.sleep(this.frameDelayMs - elapsed);
						} catch (Exception ignored) {
						}
					}
					continue;
				}
				this.repaint();
				this.serviceRepaints();
				long elapsed;
				if ((elapsed = System.currentTimeMillis() - frameStart) < this.frameDelayMs) {
					try {
						Thread.sleep(this.frameDelayMs - elapsed);
					} catch (Exception ignored) {
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} catch (Error err) {
				err.printStackTrace();
			}
		}
		// Reached once stop clears running; scenes are exited before the MIDlet reports that it is
		// destroyed.
		try {
			this.destroyScenes();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		this.exitApp();
	}

   /**
    * Ends the loop and exits at once; the game thread calls exitApp again when its loop sees
    * running is false.
    */
   public final void stop() {
		AppConfig.paintCount = 0;
		this.running = false;
		this.exitApp();
	}

   private void exitApp() {
      try {
         // Clears the current Displayable, then tells the system the MIDlet has finished.
         Display.getDisplay(this.midlet).setCurrent((Displayable)null);
         this.midlet.notifyDestroyed();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   public final void requestRepaint() {
      this.needRepaint = true;
   }

   /**
    * Integer division: 30 fps gives 33 ms, a rate above 1000 gives 0, and 0 throws
    * ArithmeticException.
    */
   public final void setFrameRate(int fps) {
      this.frameDelayMs = (long)(1000 / fps);
   }

   public final void forceFullRepaint() {
      this.forceFullPaint = true;
   }

   public void paint(Graphics graphics) {
      if (this.scenes.size() != 0) {
         try {
            synchronized(this.scenes) {
               for(this.paintIndex = 0; this.paintIndex < this.scenes.size(); ++this.paintIndex) {
                  if (!this.running) {
                     return;
                  }

                  // Only the top scene is painted unless forceFullPaint is set or there is a
                  // single scene; lower scenes are skipped.
                  if (this.forceFullPaint || this.scenes.size() <= 1 || this.paintIndex >= this.scenes.size() - 1) {
                     this.paintingScene = (BasePanel)this.scenes.elementAt(this.paintIndex);
                     if (this.paintingScene != null) {
                        if (this.paintingScene.isEnabled()) {
                           // Counts painted frames and resets to 0 when the count reaches
                           // Integer.MAX_VALUE.
                           AppConfig.paintCount = ++AppConfig.paintCount >= Integer.MAX_VALUE ? 0 : AppConfig.paintCount;
                           // Unflagged frames after the first repaint only the overlay; flagged
                           // frames and the first frame redraw everything plus the content.
                           if (!this.needRepaint && !this.firstPaint) {
                              this.paintingScene.paintOverlay(this.getGraphics());
                           } else {
                              this.paintingScene.paintAll(this.getGraphics());
                              this.paintingScene.paintContent(this.getGraphics());
                              this.firstPaint = false;
                           }
                        }

                        this.paintingScene = null;
                     }
                  }
               }

               // One-shot: a forced full paint covers a single pass, though an early return while
               // stopping leaves it set.
               this.forceFullPaint = false;
            }

            // Scenes draw into the GameCanvas off-screen buffer; super.paint copies that buffer to
            // the screen and is skipped while paused.
            if (!this.paused) {
               super.paint(graphics);
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         } catch (Error err) {
            err.printStackTrace();
         }

      }
   }

   /**
    * Clears the game action, last key code, all key flags and the touch point, and snapshots the
    * current key states so that getKeyStates ignores keys still held.
    */
   public final void resetKeys() {
      this.gameAction = 0;
      this.lastKeyCode = 0;
      if (this.keys != null) {
         for(int i = 0; i < 21; ++i) {
            this.keys[i] = false;
         }
      }

      this.lastKeyStates = super.getKeyStates();
      this.touch = null;
   }

   public int getKeyStates() {
      // Example: with UP held through resetKeys the snapshot equals the hardware state, so 0 is
      // returned until UP is released or another key changes the state.
      return this.lastKeyStates == super.getKeyStates() ? 0 : super.getKeyStates();
   }

   /**
    * Soft keys are recognised from lastKeyCode, not from the argument. softKeyOrder 1 maps the
    * left soft key and code 21 to -1, and the right soft key and code 22 to -2; any other order
    * swaps them and compares soft key codes by absolute value. Digits 1 to 9 map to 38 minus the
    * code: KEY_NUM1 (49) gives -11 and KEY_NUM9 (57) gives -19. Pound, star and 0 map to -6, -5
    * and -4; other keys use the platform game action.
    */
   public int getGameAction(int keyCode) {
      if (AppConfig.softKeyOrder == 1) {
         if (this.lastKeyCode == AppConfig.leftSoftKey) {
            return -1;
         }

         if (this.lastKeyCode == AppConfig.rightSoftKey) {
            return -2;
         }

         if (this.lastKeyCode == 21) {
            return -1;
         }

         if (this.lastKeyCode == 22) {
            return -2;
         }
      } else {
         if (Math.abs(this.lastKeyCode) == Math.abs(AppConfig.rightSoftKey)) {
            return -1;
         }

         if (Math.abs(this.lastKeyCode) == Math.abs(AppConfig.leftSoftKey)) {
            return -2;
         }

         if (this.lastKeyCode == 22) {
            return -1;
         }

         if (this.lastKeyCode == 21) {
            return -2;
         }
      }

      if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
         return 38 - keyCode;
      } else {
         switch(keyCode) {
         case KEY_POUND:
            return -6;
         case KEY_STAR:
            return -5;
         case KEY_NUM0:
            return -4;
         default:
            return super.getGameAction(keyCode);
         }
      }
   }

   protected void keyPressed(int keyCode) {
      super.keyPressed(keyCode);
      // Must be set before getGameAction, which reads it to detect soft keys.
      this.lastKeyCode = keyCode;
      this.gameAction = this.getGameAction(keyCode);
      // Digit actions -11 to -19 index keys 11 to 19 directly; smaller custom codes go through the
      // switch.
      if (-this.gameAction >= 11) {
         this.keys[-this.gameAction] = true;
      } else {
         // Key code -8 also sets slot 20, on top of any slot its game action sets.
         if (this.lastKeyCode == -8) {
            this.keys[20] = true;
         }

         switch(this.gameAction) {
         case -6:
            this.keys[10] = true;
            return;
         case -5:
            this.keys[9] = true;
            return;
         case -4:
            this.keys[8] = true;
            return;
         case -3:
            this.keys[7] = true;
            return;
         case -2:
            this.keys[6] = true;
            return;
         case -1:
            this.keys[5] = true;
            return;
         case UP:
            this.keys[0] = true;
            return;
         case LEFT:
            this.keys[2] = true;
            return;
         case RIGHT:
            this.keys[3] = true;
            return;
         case DOWN:
            this.keys[1] = true;
            return;
         case FIRE:
            this.keys[4] = true;
            return;
         }
      }

   }

   /**
    * Repeats are ignored while a full repaint is pending. Only digits and the four directions
    * repeat; soft keys, pound, star, 0 and fire do not.
    */
   protected void keyRepeated(int keyCode) {
      super.keyRepeated(keyCode);
      if (!this.needRepaint) {
         this.lastKeyCode = keyCode;
         this.gameAction = this.getGameAction(keyCode);
         if (-this.gameAction >= 11) {
            this.keys[-this.gameAction] = true;
         } else {
            switch(this.gameAction) {
            case UP:
               this.keys[0] = true;
               return;
            case LEFT:
               this.keys[2] = true;
               return;
            case RIGHT:
               this.keys[3] = true;
               return;
            case DOWN:
               this.keys[1] = true;
               return;
            default:
            }
         }
      }
   }

   /**
    * lastKeyCode still holds the pressed key here, so soft keys map as they did on press.
    * Afterwards the action, the last key code and the key-state snapshot are cleared.
    */
   protected void keyReleased(int keyCode) {
      super.keyReleased(keyCode);
      this.gameAction = this.getGameAction(keyCode);
      if (-this.gameAction >= 11) {
         this.keys[-this.gameAction] = false;
      } else {
         switch(this.gameAction) {
         case -6:
            this.keys[10] = false;
            break;
         case -5:
            this.keys[9] = false;
            break;
         case -4:
            this.keys[8] = false;
            break;
         case -3:
            this.keys[7] = false;
            break;
         case -2:
            this.keys[6] = false;
            break;
         case -1:
            this.keys[5] = false;
            break;
         case UP:
            this.keys[0] = false;
            break;
         case LEFT:
            this.keys[2] = false;
            break;
         case RIGHT:
            this.keys[3] = false;
            break;
         case DOWN:
            this.keys[1] = false;
            break;
         case FIRE:
            this.keys[4] = false;
         }

         if (this.lastKeyCode == -8) {
            this.keys[20] = false;
         }
      }

      this.gameAction = 0;
      this.lastKeyCode = 0;
      this.lastKeyStates = 0;
   }

   /**
    * The touch point is reused across press and drag and dropped on release or resetKeys, so it is
    * non-null only while the pointer is down.
    */
   protected void pointerPressed(int x, int y) {
      if (this.touch == null) {
         this.touch = new Point(x, y);
      } else {
         this.touch.setPosition(x, y);
      }

   }

   protected void pointerReleased(int x, int y) {
      this.touch = null;
   }

   protected void pointerDragged(int x, int y) {
      if (this.touch == null) {
         this.touch = new Point(x, y);
      } else {
         this.touch.setPosition(x, y);
      }

   }

   /**
    * Exits scenes from top to bottom; an exception from one exit stops the rest and is ignored.
    * The scenes stay in the Vector.
    */
   private void destroyScenes() {
      try {
         if (this.scenes.size() > 0) {

            for(int i = this.scenes.size() - 1; i >= 0; --i) {
               ((BasePanel)this.scenes.elementAt(i)).exit();
            }
         }

         System.gc();
         Thread.yield();
      } catch (Exception ignored) {
      }

   }

   /**
    * Called first on the game thread, before the screen size is recorded.
    */
   public abstract void onStart();

   /**
    * Its result becomes the first scene; returning null starts with no scene.
    */
   public abstract BasePanel createFirstScene();
}
