package com.calriria;

/** Skins written for the tests (the format is ../shared/SKINS.md). */
class SkinFiles {
	static String skin(String tabAttributes, String objects) {
		return "<Skins><GeneralInfo versionCode=\"1\" versionName=\"1.0\" name=\"Test\"><DesignedScreen aspectRatio=\"16:9\"/></GeneralInfo>"
				+ "<Colors><ColorDefinition name=\"grey\" rgba_int=\"128 128 128 255\"/></Colors>"
				+ "<Screen aspectRatio=\"16:9\" designedWidth=\"1600\" designedHeight=\"900\">"
				+ "<Tab name=\"Main\" numLock=\"off\" " + tabAttributes + ">" + objects + "</Tab></Screen></Skins>";
	}

	static final String KEY_WITHOUT_CONNECTION = skin("sendingWithoutConnection=\"true\"",
			"<Polygon coordinates=\"400,200 1200,200 1200,700 400,700\" clickable=\"true\">"
					+ "<Action type=\"pressedAction\"><Command keyDown=\"vk_a\"/></Action>"
					+ "<Action type=\"releasedAction\"><Command keyUp=\"vk_a\"/></Action></Polygon>");
}
