// Stand-in for AndEngine GLES1 (org.anddev.andengine): how the surface is sized on the screen.
package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Declares nothing in this stub; AndEngine's interface declares onMeasure for the render surface
 * view.
 */
public interface IResolutionPolicy {
}
