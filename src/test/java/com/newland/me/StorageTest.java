package com.newland.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.storage.ReadFileResult;
import com.newland.mtype.module.common.storage.Storage;
import com.newland.mtype.module.common.storage.StorageResult;
import com.newland.mtype.module.common.storage.WriteFileResult;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Terminal;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {
	private final Terminal terminal = Terminal.start();
	private Device device;
	private Storage storage;

	@Before
	public void open() throws Exception {
		device = new ME3xDriver().connect(RuntimeEnvironment.getApplication(),
				new BlueToothV100ConnParams(Terminal.BLUETOOTH_ADDRESS));
		storage = (Storage) device.getStandardModule(ModuleType.COMMON_STORAGE);
	}

	@After
	public void close() {
		device.destroy();
		terminal.stop();
	}

	@Test
	public void recordsAreAddedCountedUpdatedAndFetchedByTheirKeys() {
		// 12-byte records: a 6-digit trace number (unique key), then a 6-character operator
		assertTrue(storage.initializeRecord("TXN", 0, 6, 6, 0, 12));
		assertEquals(StorageResult.SUCCESS, storage.addRecord("TXN", "000001ALICE ".getBytes()));
		assertEquals(StorageResult.SUCCESS, storage.addRecord("TXN", "000002BOB   ".getBytes()));
		assertEquals(StorageResult.FAILED, storage.addRecord("TXN", "000002CAROL ".getBytes()));
		assertEquals(2, storage.fetchRecordCount("TXN"));

		assertEquals(StorageResult.SUCCESS, storage.updateRecord("TXN", 0, "000002", "BOB", "000002DAVE  ".getBytes()));
		assertEquals(StorageResult.FAILED, storage.updateRecord("TXN", 0, "000003", "", "000003EVE   ".getBytes()));
		assertEquals("000002DAVE  ", new String(storage.fetchRecord("TXN", 0, "000002", "")));
		assertEquals("000001ALICE ", new String(storage.fetchRecord("TXN", 6, "ALICE", "")));
		assertEquals(2, storage.fetchRecordCount("TXN"));
	}

	@Test
	public void fileIsWrittenInPiecesAndReadBackAtAnOffset() {
		assertEquals(WriteFileResult.WriteFileResultCode.CMD_SUCCESS,
				storage.writeFile("param.bin", 0, "0123456789".getBytes()).getResultCode());
		storage.writeFile("param.bin", 10, "ABCDEF".getBytes());
		assertArrayEquals("0123456789ABCDEF".getBytes(), terminal.storage.file("param.bin"));

		ReadFileResult read = storage.readFile("param.bin", 8, 5);
		assertEquals(ReadFileResult.ReadFileResultCode.CMD_SUCCESS, read.getResultCode());
		assertEquals(5, read.getLength());
		assertEquals("89ABC", new String(read.getContent()));
		assertEquals(ReadFileResult.ReadFileResultCode.CMD_READFILE_FAILED,
				storage.readFile("missing.bin", 0, 5).getResultCode());
	}
}
