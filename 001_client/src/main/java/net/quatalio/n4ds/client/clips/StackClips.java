/*
 * Registers one sound under the key "move", loaded from a WAV path under sounds/stack, once the
 * base class has been given the context.
 */
package net.quatalio.n4ds.client.clips;

import java.io.IOException;

import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.quatalio.n4ds.client.Context;

public class StackClips extends Clips {

	public StackClips(Context context) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
		super(context);
		load("move", "sounds/stack/move.wav");
	}
}
