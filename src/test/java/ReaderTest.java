import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

public class ReaderTest {
    static void write(String name, byte[] bytes) throws Exception {
        File dir = new File("target/test-classes/res");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(bytes);
        out.close();
    }

    // A library split in chunks reads on from the end of one chunk into the next.
    @Test
    public void readsOnAcrossChunks() throws Exception {
        Phone.start();
        // Chunk 0 holds pos = 12 bytes (its header included), later chunks max = 12 bytes each.
        write("split-0", new byte[] {0, 0, 0, 12, 0, 0, 0, 12, 'A', 'B', 'C', 'D'});
        write("split-1", "EFGHIJKLMNOP".getBytes());
        GameLogic.acquireLock();
        try {
            MediaObject stream = new MediaObject(new Buffer("split"), 7);
            GameEngine.seek(8, stream);
            byte[] read = new byte[10];
            for (int i = 0; i < read.length; i++)
                read[i] = GameLogic.readByte(stream);
            assertEquals("ABCDEFGHIJ", new String(read));
        } finally {
            GameEngine.releaseLock();
        }
    }
}
