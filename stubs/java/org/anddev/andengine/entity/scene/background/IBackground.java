// Stand-in for AndEngine GLES1 (org.anddev.andengine): what a scene shows behind its children.
package org.anddev.andengine.entity.scene.background;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public interface IBackground extends IUpdateHandler {
}
