package com.newland.eptok;

import static org.junit.Assert.assertEquals;

import com.newland.mtype.module.common.printer.PrinterStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PrintDataTest extends AppTest {
	@Test
	public void linesReachThePaperInOrder() throws Exception {
		open(1);
		// position flag, copy digit, text: "1" puts the line at the top of its copy
		pos.requestPrintData(new String[] {"00金额 12.00", "21CARD 6222", "11MERCHANT COPY"}, 30);
		assertEquals("onReceivePrintOver [true]", calls.next());
		assertEquals(Arrays.asList("MERCHANT COPY", "金额 12.00", "CARD 6222"), terminal.printer.lines());
	}

	@Test
	public void paperOutIsShownAndNothingPrints() throws Exception {
		open(1);
		terminal.printer.setStatus(PrinterStatus.OUTOF_PAPER);
		pos.requestPrintData(new String[] {"01AMOUNT 12.00"}, 30);
		assertEquals("onReceivePrintOver [false]", calls.next());
		assertEquals("打印机缺纸", terminal.panel.screen());
		assertEquals(Collections.emptyList(), terminal.printer.lines());
	}

	@Test
	public void k21PrintsTheLinesAsOneScript() throws Exception {
		open(2);
		pos.requestPrintData(new String[] {"00欢迎光临", "21TOTAL 1.00"}, 30);
		assertEquals("onReceivePrintOver [true]", calls.next());
		// the script ends with two fed lines
		assertEquals(Arrays.asList("欢迎光临", "TOTAL 1.00", "", ""), terminal.printer.lines());
	}
}
