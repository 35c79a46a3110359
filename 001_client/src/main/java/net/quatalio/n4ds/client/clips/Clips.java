package net.quatalio.n4ds.client.clips;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.quatalio.n4ds.client.Context;

/**
 * Named sound clips, read from WAV resources beside this class.
 */
public abstract class Clips {

	protected Context context;

	private Map<String, Clip> clips = new HashMap<String, Clip>();

	public Clips(Context context) {
		this.context = context;
	}

	/**
	 * Location is resolved relative to this class's package; loading the same name twice replaces
	 * the earlier clip.
	 */
	public void load(String name, String location) throws IOException, UnsupportedAudioFileException, LineUnavailableException {
		// Read by URL: AudioSystem refuses a resource stream that has no mark/reset.
		AudioInputStream in = AudioSystem.getAudioInputStream(Clips.class.getResource(location));
		try {
			Clip clip = AudioSystem.getClip();
			clip.open(in);
			clips.put(name, clip);
		} finally {
			// The clip holds the data once open, so the stream can be closed.
			in.close();
		}
	}

	public void play(String name) {
		// Only names passed to load can be played.
		Clip clip = clips.get(name);
		// Stop and rewind so a repeated play restarts the sound, not skipped while it still runs.
		clip.stop();
		clip.setFramePosition(0);
		clip.start();
	}
}
