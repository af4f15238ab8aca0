package com.elsarix.extension.camerarollextended.controller;

import java.io.Serializable;

/**
 * The options of browseForAsset, sent to the picker activity as the intent's "options" extra
 */
public class BrowseOptions implements Serializable
{
	public boolean useNativePicker;
}
