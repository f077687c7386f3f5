package SoundPackage;

import javax.sound.sampled.AudioFormat;

public class SoundMixers
{
  /**
   *  The audio format of the mixers: 44100 frames per second, 16 bit, stereo, signed, little-endian.
   */
  public static final AudioFormat DEFAULT_AUDIOFORMAT = new AudioFormat(44100f, 16, 2, true, false);
}
