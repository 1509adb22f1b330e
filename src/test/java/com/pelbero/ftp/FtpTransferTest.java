package com.pelbero.ftp;

import static org.junit.Assert.*;

import com.enterprisedt.net.ftp.FTPException;
import java.io.*;
import java.nio.file.Files;
import java.util.List;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class FtpTransferTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The non-ASCII text and the newline make the byte-exact comparisons sensitive to encoding or
	 * line-ending changes; the bytes come from the platform default charset.
	 */
	static final byte[] DATA = "ftp 传送\n".getBytes();
	static FtpServer server;
	static File home;
	FtpTransfer ftp;

	@BeforeClass public static void start() throws Exception {
		home = tmp.newFolder("home");
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("test");
		user.setPassword("test");
		user.setHomeDirectory(home.getPath());
		// Write permission is needed for the put and mkDir calls to succeed.
		user.setAuthorities(List.of(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
	}

	@AfterClass public static void stop() { server.stop(); }

	@Before public void connect() throws Exception { ftp = new FtpTransfer("127.0.0.1", "test", "test"); }

	@After public void close() { ftp.closeConnect(); }

	static byte[] read(String path) throws IOException { return Files.readAllBytes(new File(home, path).toPath()); }

	/**
	 * This check only works on Linux: it returns true if any descriptor this process holds open
	 * resolves to the given file.
	 */
	static boolean isOpen(File file) throws IOException {
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) return true;
		return false;
	}

	@Test public void mainUploadsIntoTest1Test2() throws Exception {
		File file = tmp.newFile("main.txt");
		Files.write(file.toPath(), DATA);
		// A host and a local path are enough for main to upload into test1/test2 under the user
		// home.
		FtpTransfer.main(new String[] {"127.0.0.1", file.getPath()});
		assertArrayEquals(DATA, read("test1/test2/main.txt"));
	}

	@Test public void connection() throws Exception {
		assertTrue(ftp.checkConnect());
		ftp.closeConnect();
		assertFalse(ftp.checkConnect());
		assertThrows(FTPException.class, () -> new FtpTransfer("127.0.0.1", "test", "wrong"));
		// A blank host does not throw; instead checkConnect reports false and getFileSize falls
		// back to 0.
		FtpTransfer blank = new FtpTransfer(" ", "test", "test");
		assertFalse(blank.checkConnect());
		assertEquals(0, blank.getFileSize("main.txt"));
	}

	@Test public void putFileAndStream() throws Exception {
		File file = tmp.newFile("put.txt");
		Files.write(file.toPath(), DATA);
		ftp.put(file.getPath());
		assertArrayEquals(DATA, read("put.txt"));
		// Both backslash and slash act as separators, so only the last segment, c.txt, lands at
		// the home root.
		ftp.put(new ByteArrayInputStream(DATA), "a\\b/c.txt");
		assertArrayEquals(DATA, read("c.txt"));
	}

	@Test public void getToFolderAndStream() throws Exception {
		Files.write(new File(home, "get.txt").toPath(), DATA);
		File folder = tmp.newFolder();
		ftp.get(folder.getPath(), "get.txt");
		assertArrayEquals(DATA, Files.readAllBytes(new File(folder, "get.txt").toPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ftp.get(out, "get.txt");
		assertArrayEquals(DATA, out.toByteArray());
		assertThrows(FTPException.class, () -> ftp.get(folder.getPath(), "missing.txt"));
		// The failed download must not leave the local target file open.
		assertFalse(isOpen(new File(folder, "missing.txt")));
	}

	@Test public void sizeAndModifyTime() throws Exception {
		Files.write(new File(home, "size.txt").toPath(), DATA);
		assertEquals(DATA.length, ftp.getFileSize("size.txt"));
		// The modify time only has to fall within 60000 ms, one minute, of now.
		assertEquals(System.currentTimeMillis(), ftp.getFileModifyTm("size.txt").getTime(), 60000);
		assertEquals(0, ftp.getFileSize("missing.txt"));
		assertNull(ftp.getFileModifyTm("missing.txt"));
	}

	@Test public void mkDirNestsAndEntersExisting() throws Exception {
		new File(home, "old").mkdir();
		// mkDir on an existing directory enters it, so the next mkDir nests new inside old and put
		// writes there.
		ftp.mkDir("old");
		ftp.mkDir("new");
		ftp.put(new ByteArrayInputStream(DATA), "n.txt");
		assertArrayEquals(DATA, read("old/new/n.txt"));
		assertThrows(FTPException.class, () -> ftp.mkDir("n.txt"));
	}
}
