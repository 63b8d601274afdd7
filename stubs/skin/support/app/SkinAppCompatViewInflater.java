package skin.support.app;

import skin.support.SkinCompatManager;

/**
 * Stand-in for the skin-support library (not served by a registry): the inflater that the callers
 * register for the basic widgets. This stand-in re-skins no views, so it holds no behaviour.
 */
public class SkinAppCompatViewInflater implements SkinCompatManager.SkinLayoutInflater {
}
