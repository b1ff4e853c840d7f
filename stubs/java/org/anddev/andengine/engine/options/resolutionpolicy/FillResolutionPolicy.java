// Stand-in for AndEngine GLES1 (org.anddev.andengine): the surface fills the screen.
package org.anddev.andengine.engine.options.resolutionpolicy;

/**
 * Empty in this stub; AndEngine's policy measures the surface to fill the given size.
 */
public class FillResolutionPolicy implements IResolutionPolicy {
}
