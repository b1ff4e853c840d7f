// Stand-in for AndEngine GLES1 (org.anddev.andengine): the steps a game activity supplies.
package org.anddev.andengine.ui;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.Scene;

public interface IGameInterface {
	public Engine onLoadEngine();

	public void onLoadResources();

	public void onUnloadResources();

	public Scene onLoadScene();

	public void onLoadComplete();

	public void onPauseGame();

	public void onResumeGame();
}
