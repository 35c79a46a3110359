/*
 * Builds an UpdateFile from each block of name, url and size pairs; other keys are ignored, and a
 * repeated key overwrites the earlier value.
 */
package net.quatalio.n4ds.launcher.parser;

import net.quatalio.n4ds.launcher.UpdateFile;

public class UpdatesParser extends ItemListParser<UpdateFile> {

	@Override
	protected void applyValue(UpdateFile item, String key, String value) {
		if (key.equals("name")) {
			item.setName(value);
		}
		
		if (key.equals("url")) {
			item.setUrl(value);
		}

		if (key.equals("size")) {
			item.setSize(value);
		}
	}

	@Override
	protected UpdateFile createItem() {
		return new UpdateFile();
	}
}
