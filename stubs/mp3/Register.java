package mp3;

import javax.media.PlugInManager;

/**
 * Run by the build (see pom.xml): registers the stand-in MP3 decoder (MP3Decoder) as a JMF
 * codec and writes JMF's registry, which JMF reads from the jmf.properties found in a directory
 * of the class path, here target/classes.
 */
public class Register {
    public static void main(String[] args) throws Exception {
        MP3Decoder c = new MP3Decoder();
        PlugInManager.addPlugIn(MP3Decoder.class.getName(), c.getSupportedInputFormats(),
                c.getSupportedOutputFormats(null), PlugInManager.CODEC);
        PlugInManager.commit();
    }
}
