import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The Help link. */
public class HelpTest {

	@Test
	public void helpRunsTheReaderOnHelpPdf() throws Exception {
		Gui.start();
		// Runtime.exec splits the reader's Windows path at its spaces: the program is D:/Program,
		// here a script that writes down its arguments (a user's copy of the stand-in is put back)
		Path reader = Paths.get("D:/Program"), args = Paths.get("D:/args");
		// The reader file may already exist, so its bytes are kept here; null means there was
		// none, and the finally block then deletes it instead of restoring it.
		byte[] kept = Files.exists(reader) ? Files.readAllBytes(reader) : null;
		Files.createDirectories(reader.getParent());
		Files.write(reader, "#!/bin/sh\necho \"$@\" > D:/args\n".getBytes());
		reader.toFile().setExecutable(true);
		Files.deleteIfExists(args);
		try {
			Component help = SwingUtilities.getDeepestComponentAt((Component) Gui.get("p"), 410, 20);
			assertTrue(((JLabel) help).getText().contains(">Help<"));
			SwingUtilities.invokeAndWait(() -> help.dispatchEvent(
					new MouseEvent(help, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
			// The reader runs as a separate process, so this polls for up to 5 seconds (100 × 50
			// ms) until the argument file exists and is non-empty.
			for (int i = 0; i < 100 && !(Files.exists(args) && Files.size(args) > 0); i++) {
				Thread.sleep(50);
			}
			// The part of the reader path after the first space arrives as arguments, ahead of
			// help.pdf.
			assertEquals("Files/Adobe/Reader 8.0/Reader/AcroRd32.exe help.pdf", Files.readString(args).trim());
			assertTrue(new File("help.pdf").isFile());
		} finally {
			Files.deleteIfExists(args);
			if (kept != null) {
				Files.write(reader, kept);
			} else {
				Files.delete(reader);
			}
		}
	}
}
