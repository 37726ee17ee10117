/*
 * Keeps one shared MMAPI player in static state. playFile and playStream build a playback player
 * and startRecording builds an audio capture player; each closes the current player before storing
 * its replacement. Unless force is set, a replacement is refused while the current player is
 * STARTED. Playback is refused while recording is set, and file playback is also refused after a
 * stream starts, until reset clears streaming.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer
{
	private static Player player;
	
	private static String sourceName;
	private static InputStream sourceStream;
	
	private static int loopCount;

    private static ByteArrayOutputStream recordStream;
	
    private static RecordControl recordControl;
	
	
	private static boolean recording = false;
	
	private static boolean streaming = false;
	
	/**
	 * This value is copied into defaultVolume once, when the class is initialised, and the players
	 * are built with defaultVolume. Later changes to this field therefore do not change their
	 * level.
	 */
	public static byte volume = 100;
	
	private static byte defaultVolume = volume;
	
	/**
	 * Closes the current player and forgets the sources and the record stream. The recording flag
	 * is left as it is, so only stopRecording lets playback start again.
	 */
	public static void reset()
	{
		stop();
		streaming = false;
		sourceName = null;
		sourceStream = null;
		recordStream = null;
	}
	
	/**
	 * Each step has its own try, so a failing stop or deallocate does not keep the later steps
	 * from running.
	 */
	public static void closePlayer(Player p)
	{
		if(p != null)
		{
			try
			{
				p.stop();
			}
			catch (Exception e){}
			
			try
			{
				p.deallocate();
			}
			catch (Exception e){}
			
			try
			{
				p.close();
			}
			catch (Exception e){}
		}
	}
	
	/**
	 * With no record control, only the flag is cleared. Otherwise the capture is stopped and
	 * committed to the stream given to startRecording. The capture player stays the shared player
	 * until stop or reset.
	 */
	public static void stopRecording()
	{
		try
		{
			if (recordControl == null)
			{
				recording = false;
				return;
			}
			recordControl.stopRecord();
			recordControl.commit();          
			recordControl.reset();
		}
		catch(IOException ioe) 
		{
            ioe.printStackTrace();
        }
		
		recording = false;
	}
	
	public static ByteArrayOutputStream getRecordStream()
	{
		if(recordStream != null)
		{
			return recordStream;
		}
		
		return null;
	}
	
	/**
	 * The stream and capture player are stored only when createRecorder returns one. A refusal
	 * leaves the old player and stream in place.
	 */
	public static void startRecording(ByteArrayOutputStream stream, boolean force)
	{
		recording = true;
		if(recording)
		{
			Player p = createRecorder(player, stream, force, recordStream);
			if(p != null)
			{
				player = p;
				recordStream = stream;
			}
		}
	}
	
	private static Player createRecorder(Player p, ByteArrayOutputStream stream, boolean force, ByteArrayOutputStream oldStream)
	{
		if(!force && player != null)
		{
			if(player.getState() == Player.STARTED)
			{
				return null;
			}
		}

		if(p != null)
		{
			closePlayer(p);
		}
		
		// The player is realized and prefetched before its RecordControl is fetched. The stream is
		// attached before recording starts, and the player is started last.
		String locator = "capture://audio";
        try
        {
            p = Manager.createPlayer(locator);
            p.realize();
            p.prefetch();
 
            recordControl = (RecordControl) p.getControl("RecordControl");
            recordControl.setRecordStream(stream);
            recordControl.startRecord();
            p.start(); 
        }
		catch (Exception ex)
		{
			// A capture player that could not be made or started is not kept, and the stream and
			// control of an earlier recording are dropped, so that recording is not sent again.
			closePlayer(p);
			p = null;
			recordControl = null;
			recordStream = null;
		}
		catch (Throwable t)
        {
			t.printStackTrace();
        }
        return p;
	}
	
	public static void playFile(String source, int loops, boolean force)
	{
		if(recording)
		{
			return;
		}

		if(streaming)
		{
			return;
		}
		
		Player p = createFilePlayer(player, source, loops, force, defaultVolume, sourceName);
		if(p != null)
		{
			player = p;
			sourceName = source;
			loopCount = loops;
		}
	}
	
	/**
	 * Returns 0 when no player exists. Otherwise it returns the player's value, which MMAPI gives
	 * as Player.TIME_UNKNOWN when the length cannot be told.
	 */
	public static long getDuration()
	{
		long s = 0;
		if(player != null)
		{
			s = player.getDuration();
		}
		
		return s;
	}
	
	/**
	 * Only the current player gets the listener; a later play or record call replaces that player
	 * without carrying the listener over.
	 */
	public static void addListener(PlayerListener pl)
	{
		if(player != null)
		{
			player.addPlayerListener(pl);
		}
	}
	
	public static void removeListener(PlayerListener pl)
	{
		if(player != null)
		{
			player.removePlayerListener(pl);
		}
	}
	
	public static void playStream(InputStream source, int loops, boolean force)
	{
		if(recording)
		{
			return;
		}
		Player p = createStreamPlayer(player, source, loops, force, defaultVolume, sourceStream);
		if(p != null)
		{
			streaming = true;
			player = p;
			sourceStream = source;
			loopCount = loops;
		}
	}
	
	private static Player createStreamPlayer(Player p, InputStream source, int loops, boolean force, byte volume, InputStream oldSource)
	{
		if(!force && player != null)
		{
			if(player.getState() == Player.STARTED)
			{
				return null;
			}
		}
		
		if(volume <= 0 )
		{
			return p;
		}
		
		String contentType = "audio/amr";
		
		closePlayer(p);

		try
		{
			if(source == null)
			{
				return p;
			}
			
			p = Manager.createPlayer(source, contentType);
			p.realize();
			p.prefetch();
			
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			if (vc != null)
			{
				vc.setLevel(volume);
			}
			
			// With loops of 0 the player is only prefetched, not started. Any other count is set
			// as the loop count, and MMAPI treats -1 as looping without end.
			if(loops != 0)
			{
				p.setLoopCount(loops);
				p.start();
			}
		}
		catch (Exception ex)
		{
			// A player that could not be made from the data is not kept.
			closePlayer(p);
			p = null;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return p;
	}
	
	
	private static Player createFilePlayer(Player p, String source, int loops, boolean force, int volume, String oldSource)
	{
		if(!force && player != null)
		{
			if(player.getState() == Player.STARTED)
			{
				return null;
			}
		}
		
		if(volume <= 0 )
		{
			return p;
		}
		
		String contentType = "audio/midi";
		// The content type follows the name's suffix and falls back to MIDI. For example, "/a.mp3"
		// gives audio/mpeg while "/a.ogg" gives audio/midi.
		if(source.endsWith(".wav"))
		{
			contentType = "audio/x-wav";
		}
		else if(source.endsWith(".mp3"))
		{
			contentType = "audio/mpeg";
		}
		else if(source.endsWith(".amr"))
		{
			contentType = "audio/amr";
		}

		closePlayer(p);
		
		try
		{
			// openResource gives null for a name without a leading slash, and then the old player,
			// already closed, is returned.
			InputStream is = openResource(source);
			
			if(is == null)
			{
				return p;
			}
			
			p = Manager.createPlayer(is, contentType);
			p.realize();
			p.prefetch();
			
			VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
			if (vc != null)
			{
				vc.setLevel(volume);
			}
			
			if(loops != 0)
			{
				p.setLoopCount(loops);
				p.start();
			}
		}
		catch (Exception ex)
		{
			// A player that could not be made from the data is not kept.
			closePlayer(p);
			p = null;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return p;
	}
	
	public static void stop()
	{
		closePlayer(player);
		player = null;
	}
	
	public static InputStream openResource(String name)
	{
		InputStream is = null;
		if (name.startsWith("/"))
		{
			is = openResourceStream(name);
		}
		return is;
	}
	
	public static InputStream openResourceStream(String source)
	{
		// A name starting with "/" is looked up as an absolute class path resource.
		return Object.class.getResourceAsStream(source);
	}

}
