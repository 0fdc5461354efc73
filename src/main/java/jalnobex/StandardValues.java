/*
 * Keeps three lists of preferred component values for resistors, capacitors and inductors, and a
 * bar of prev, closest and next buttons that tune the focused parameter to a neighbouring value
 * from its group. Each group owns one item in a "standards" menu. Picking the item by its plain
 * name asks for a file to load. While a file is loaded, the item reads "Close :" plus the file
 * name, and picking it restores the built-in defaults. Menu picks and XML restore both load
 * through readStandardValues, which refreshes the chart afterwards. Button presses pick the group
 * from the focused parameter's tune type, then call findOptions to get the values to tune to.
 */
package jalnobex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import parameters.Fitters;
import parameters.SCDialogs;
import parameters.SCSimpleParam;
import parameters.SmithButton;

import utilities.XMLLike;

/**
 * One listener serves both the group menu items and the three buttons, so actionPerformed tells
 * them apart by command text and by event source.
 */
public class StandardValues extends JComponent implements ActionListener
{
	public JMenu standards;// the menu holding one item per group
	public Group resistors;// this is a group for each type of object
	public Group capacitors;
	public Group inductors;

	/**
	 * Per-type state. The previous, next and closest fields are written by findOptions and read
	 * straight afterwards by actionPerformed.
	 */
	class Group {
		JMenuItem menuItem;// the menu item from the standard values
							// menu for a file selector
		String name;
		private String fileName = "<none>"; // file the working values
											// were read from, or
											// "<none>" / "<null>"
		List<String> defaults; // if necessary, this is a
								// sane set of
								// defaults for working
		List<String> working;
		String previous, next, closest;

		/**
		 * Calls addToMenu on the outer standards menu, so that menu must already exist; the
		 * StandardValues constructor creates it before building any group.
		 */
		public Group(String groupName, String[] defaultValues) {
			super();
			menuItem = addToMenu(standards, groupName);
			name = groupName;
			// Needs menuItem to be set already, which is why addToMenu runs first.
			setFileName("<none>"); // have this generate the
									// menu
									// item name
			defaults = working = Arrays.asList(defaultValues);
		}

		@Override
		public String toString() {
			// The group name becomes the entity tag and the file name its escaped text.
			// fromXMLLike matches these same tags when reading them back.
			String rval = XMLLike.encapsEscaped(name, fileName);
			return rval;
		}

		// I want to give the menu item the new name
		public void setFileName(String newFileName) {
			fileName = newFileName;
			if ("<none>".equals(newFileName)) {
				menuItem.setText(name);
			} else {
				menuItem.setText("Close :" + newFileName);
			}

		}

		public String getFileName() {
			return fileName;
		}

		/**
		 * Compares against the item's current text, so it matches the close command while a file
		 * is loaded and the plain name otherwise.
		 */
		public boolean isMenuItem(String cmd) {
			return cmd.equals(menuItem.getText());
		}

	}

	SmithButton nextStandard, // tiny bar with buttons
			prevStandard, // for prev next and closest
			closestStandard; // value

	public StandardValues() {
		standards = new JMenu("standards");

		resistors = new Group("resistors", standardResistorValues);
		capacitors = new Group("capacitors", standardCapacitorValues);
		inductors = new Group("inductors", standardInductorValues);

		// GBL.theJMenuBar must exist before this component is built.
		GBL.theJMenuBar.add(standards);

		// small buttonbar to change a selected parameter

		nextStandard = new SmithButton("next");
		nextStandard.setF(false);
		nextStandard.addActionListener(this); // is
												// ActionListener
		add(nextStandard);

		prevStandard = new SmithButton("prev");
		prevStandard.setF(false);
		prevStandard.addActionListener(this);
		add(prevStandard);
		closestStandard = new SmithButton("closest");
		closestStandard.setF(false);
		closestStandard.addActionListener(this);// is ActionListener
		add(closestStandard);

		nextStandard.setRepeatable(true);
		closestStandard.setRepeatable(true);
		prevStandard.setRepeatable(true);

		// Lays the buttons out once, before any resize event arrives.
		resize();
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resize();
			}
		});

	}// .StandardValues

	@Override
	public String toString() {
		String rval = XMLLike.encapsulate("STANDARDS", resistors + "\n\t\t" + capacitors + "\n\t\t" + inductors);
		return rval;
	}

	public void fromXMLLike(XMLLike xmlLike) {
		while (xmlLike.continueUntilEnd("STANDARDS")) {
			if (xmlLike.takeEntityIf("resistors")) {
				readStandardValues(resistors, xmlLike.getEscapedTextString());
				continue;
			}
			if (xmlLike.takeEntityIf("capacitors")) {
				readStandardValues(capacitors, xmlLike.getEscapedTextString());
				continue;
			}
			if (xmlLike.takeEntityIf("inductors")) {
				readStandardValues(inductors, xmlLike.getEscapedTextString());
				continue;
			}
			xmlLike.exception("expectd a standard");
		}
	}// .fromXMLLike

	public void resize() {
		// three buttons in a row: choose prev, closest or next
		Dimension gridSize = new Dimension(6, 1);
		// The grid is six cells wide and one high; each button spans two cells, starting at
		// columns 0, 2 and 4.
		Fitters.placeAtInGrid(prevStandard, 0.0, 0, gridSize, getSize(), 2.0, 1);
		Fitters.placeAtInGrid(closestStandard, 2.0, 0, gridSize, getSize(), 2.0, 1);
		Fitters.placeAtInGrid(nextStandard, 4.0, 0, gridSize, getSize(), 2.0, 1);
	}

	/**
	 * No action command is set, so Swing reports the item's text as the command, which is what
	 * isMenuItem and the name checks compare against.
	 */
	public JMenuItem addToMenu(JMenu menu, String name) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	// return a list of read standard values
	private List<String> doRead(BufferedReader br) {
		List<String> rval = new ArrayList<String>();
		String line;
		int lineNumber = 0;
		try {
			while ((line = br.readLine()) != null)// .. read new lines until
													// end of bufferedReader
			{
				lineNumber++;
				// Drops everything from "//" to the end of the line.
				int index = line.indexOf("//");
				if (index >= 0) {
					line = line.substring(0, index);// ignore comment to EOL
				}
				// Splits on a single comma or whitespace character, so "1k, 2.2k" gives "1k", ""
				// and "2.2k"; the empty part is skipped.
				for (String part : line.split("[,\\s]")) {
					if (part.equals(""))// ignore blank and comma lines
					{
						continue;
					}
					// Don't need to check for "standard values"
					// if a double exists, then assume valid number
					Double value = SCMath.engToDouble(part);
					// An unparseable token only warns and is left out. Accepted tokens are stored
					// as written, keeping engineering suffixes such as "k".
					if (value == null) {
						GBL.doDialog("WARNING line #:" + lineNumber + " Can't parse value:" + line);
						continue;
					}
					rval.add(part);
				} // .for each part
			} // .for each line
			return rval;
		} catch (IOException e) {
		}
		// On an IOException partway through, the values read so far are returned.
		return rval;
	}// .doRead

	SCDialogs theDialogs = new SCDialogs();// readfiledialog

	// load a group's values from a file, asking for one when newName is null;
	// "<none>" or "<null>" restores the defaults
	public void readStandardValues(Group grp, String newName) {
		// A null name means the user picks a file, with the chooser starting from the group's
		// current file name.
		if (newName == null) {
			newName = theDialogs.readFileChooser(grp.getFileName(), grp.name);
		}
		// Set before reading so the File below can use it; the catch block replaces it with
		// "<null>" if the read fails.
		grp.setFileName(newName);
		if (newName.equals("<none>") || newName.equals("<null>")) {
			grp.setFileName(newName);
			grp.working = grp.defaults;
		} else {
			File file = new File(grp.getFileName());
			// try-with-resources closes the reader. A missing file throws FileNotFoundException,
			// an IOException, so it also lands in the catch.
			try (BufferedReader input = new BufferedReader(new FileReader(file))) {
				List<String> values = this.doRead(input);
				grp.working = values;
			} catch (IOException e) {
				GBL.doDialog("Can't read file:" + grp.getFileName());
				grp.working = grp.defaults;
				grp.setFileName("<null>");
			}

		}
		// The chart is refreshed on every path, including after a failed read.
		GBL.updateChart("Standard Values readValues");
	}// .readStandardValues

	public void printStandardValues(List<String> values) {
		System.out.println("Standard Values:");
		for (String s : values) {
			System.out.println("\t" + s);
		}
	}// .printStandardValues

	@Override
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
		if (cmd == null) {
			return;
		}
		// These checks run before the name checks below. Picking a plain-named item therefore
		// first resets that group to defaults, then opens the chooser. A "Close :" command matches
		// no name and only resets.
		if (capacitors.isMenuItem(cmd)) {
			this.readStandardValues(capacitors, "<none>");
		}
		if (inductors.isMenuItem(cmd)) {
			this.readStandardValues(inductors, "<none>");
		}
		if (resistors.isMenuItem(cmd)) {
			this.readStandardValues(resistors, "<none>");
		}

		if (capacitors.name.equals(cmd)) {
			this.readStandardValues(capacitors, null);
		}
		if (inductors.name.equals(cmd)) {
			this.readStandardValues(inductors, null);
		}
		if (resistors.name.equals(cmd)) {
			this.readStandardValues(resistors, null);
		}

		// Menu events also reach this point, but their source is none of the buttons, so no tuning
		// happens for them.
		SCSimpleParam param = GBL.theController.findFocused();
		if (param == null) {
			return;
		}
		// what kind of parameter? 1 capacitor, 2 inductor, 3 resistor
		int type = param.getTuneType();
		Group grp;
		if (type == 1) {
			grp = capacitors;
		} else if (type == 2) {
			grp = inductors;
		} else if (type == 3) {
			grp = resistors;
		} else {
			FileStuff.doDialog("No Standard Values available");
			return;
		}

		// get the next, prev and closest
		Object src = e.getSource();
		// Recomputed on each press from the parameter's current text, so repeated "next" presses
		// step one value at a time.
		findOptions(grp, param);

		if (src == nextStandard) {
			param.doTune(grp.next);
		}

		if (src == prevStandard) {
			param.doTune(grp.previous);
		}
		if (src == closestStandard) {
			param.doTune(grp.closest);
		}

	}// .actionPerformed

	/**
	 * Worked example with the resistor defaults and a field of 4.4. Closest is 4.3 (distance 0.1
	 * against 0.3 for 4.7). Previous is the largest value below 4.3, which is 3.9. Next is the
	 * smallest value above 4.3, which is 4.7. The lists need not be sorted because every entry is
	 * scanned.
	 */
	public void findOptions(Group grp, SCSimpleParam param) {
		String presentString = param.getFieldText();

		double present = SCMath.engToDouble(presentString);
		// .find closest
		grp.closest = "1e99";
		double distance = 1.e99;
		for (String s : grp.working) {
			double val = SCMath.engToDouble(s);
			// The strict comparison keeps the first of two equally distant values; for 4.5, that
			// is 4.3 rather than 4.7.
			if (Math.abs(val - present) < distance) {
				distance = Math.abs(val - present);
				grp.closest = s;
			}
		}
		// ..find next and previous
		grp.previous = "1e-99";
		grp.next = "1e99";
		double val;

		for (String s : grp.working) {
			val = SCMath.engToDouble(s);
			// Both neighbours are taken relative to closest, not to the field's present value.
			if (val < SCMath.engToDouble(grp.closest)) {
				if (SCMath.engToDouble(grp.previous) < val) {
					grp.previous = s;
				}
			}
			if (val > SCMath.engToDouble(grp.closest)) {
				if (SCMath.engToDouble(grp.next) > val) {
					grp.next = s;
				}
			}
		}
		// can't have previous or next be undefined
		if (grp.previous.equals("1e-99")) {
			grp.previous = grp.closest;
		}
		if (grp.next.equals("1e99")) {
			grp.next = grp.closest;
		}
	}// .findOptions

	// default values, used when no file is loaded
	static String standardResistorValues[] = { "0.10", "0.11", "0.12", "0.13", "0.15", "0.16", "0.18", "0.20", "0.22",
			"0.24", "0.27", "0.30", "0.33", "0.36", "0.39", "0.43", "0.47", "0.51", "0.56", "0.62", "0.68", "0.75",
			"0.82", "0.91", "1.0", "1.1", "1.2", "1.3", "1.5", "1.6", "1.8", "2.0", "2.2", "2.4", "2.7", "3.0", "3.3",
			"3.6", "3.9", "4.3", "4.7", "5.1", "5.6", "6.2", "6.8", "7.5", "8.2", "9.1", "10", "11", "12", "13", "15",
			"16", "18", "20", "22", "24", "27", "30", "33", "36", "39", "43", "47", "51", "56", "62", "68", "75", "82",
			"91", "100", "110", "120", "130", "150", "160", "180", "200", "220", "240", "270", "300", "330", "360",
			"390", "430", "470", "510", "560", "620", "680", "750", "820", "910", "1.0k", "1.1k", "1.2k", "1.3k",
			"1.5k", "1.6k", "1.8k", "2.0k", "2.2k", "2.4k", "2.7k", "3.0k", "3.3k", "3.6k", "3.9k", "4.3k", "4.7k",
			"5.1k", "5.6k", "6.2k", "6.8k", "7.5k", "8.2k", "9.1k", "10k", "11k", "12k", "13k", "15k", "16k", "18k",
			"20k", "22k", "24k", "27k", "30k", "33k", "36k", "39k", "43k", "47k", "51k", "56k", "62k", "68k", "75k",
			"82k", "91k", "100k", "110k", "120k", "130k", "150k", "160k", "180k", "200k", "220k", "240k", "270k",
			"300k", "330k", "360k", "390k", "430k", "470k", "510k", "560k", "620k", "680k", "750k", "820k", "910k",
			"1.0M", "1.1M", "1.2M", "1.3M", "1.5M", "1.6M", "1.8M", "2.0M", "2.2M", "2.4M", "2.7M", "3.0M", "3.3M",
			"3.6M", "3.9M", "4.3M", "4.7M", "5.1M", "5.6M", "6.2M", "6.8M", "7.5M", "8.2M", "9.1M", "10M", "11M", "12M",
			"13M", "15M", "16M", "18M", "20M", "22M", "24M", "27M", "30M", "33M", "36M", "39M", "43M", "47M", "51M",
			"56M", "62M", "68M", "75M", "82M", "91M", "100M", "110M", "120M", "130M", "150M", "160M", "180M", "200M",
			"220M", "240M", "270M", "300M", "330M", "360M", "390M", "430M", "470M", "510M", "560M", "620M", "680M",
			"750M", "820M", "910M" };
	/**
	 * Capacitor defaults, given in pico, micro and milli units.
	 */
	static String standardCapacitorValues[] = { "1.0p", "1.1p", "1.2p", "1.3p", "1.5p", "1.6p", "1.8p", "2.0p", "2.2p",
			"2.4p", "2.7p", "3.0p", "3.6p", "3.3p", "3.9p", "4.3p", "4.7p", "5.1p", "5.6p", "6.2p", "6.8p", "7.5p",
			"8.2p", "9.1p", "10p", "11p", "12p", "13p", "15p", "16p", "18p", "20p", "22p", "24p", "27p", "30p", "33p",
			"36p", "39p", "43p", "47p", "51p", "56p", "62p", "68p", "75p", "82p", "91p", "100p", "110p", "120p",
			"130p", "150p", "160p", "180p", "200p", "220p", "240p", "270p", "300p", "330p", "360p", "390p", "430p",
			"470p", "510p", "560p", "620p", "680p", "750p", "820p", "910p", "1000p", "1100p", "1200p", "1300p", "1500p",
			"1600p", "1800p", "2000p", "2200p", "2400p", "2700p", "3000p", "3300p", "3600p", "3900p", "4300p", "4700p",
			"5100p", "5600p", "6200p", "6800p", "7500p", "8200p", "9100p", "0.010u", "0.015u", "0.022u", "0.033u",
			"0.047u", "0.068u", "0.1u", "0.15u", "0.22u", "0.33u", "0.47u", "0.68u", "1.0u", "1.5u", "2.2u", "3.3u",
			"4.7u", "6.8u", "10u", "14u", "22u", "33u", "47u", "68u", "100u", "150u", "220u", "330u", "470u", "680u",
			"1.00m", "2.20m", "3.30m", "4.70m", "6.80m", "10.0m" };
	/**
	 * Inductor defaults, given in nano and micro units.
	 */
	static String standardInductorValues[] = { "1.0n", "1.1n", "1.2n", "1.3n", "1.5n", "1.6n", "1.8n", "2.0n", "2.2n",
			"2.4n", "2.7n", "3.0n", "3.3n", "3.6n", "3.9n", "4.3n", "4.7n", "5.1n", "5.6n", "6.2n", "6.8n", "7.5n",
			"8.2n", "8.7n", "9.1n", "10n", "11n", "12n", "13n", "15n", "16n", "18n", "20n", "22n", "24n", "27n", "30n",
			"33n", "36n", "39n", "43n", "47n", "51n", "56n", "62n", "68n", "75n", "82n", "87n", "91n", "100n", "110n",
			"120n", "130n", "150n", "160n", "180n", "200n", "220n", "240n", "270n", "300n", "330n", "360n", "390n",
			"430n", "470n", "510n", "560n", "620n", "680n", "750n", "820n", "870n", "910n", "1.0u", "1.1u", "1.2u",
			"1.3u", "1.5u", "1.6u", "1.8u", "2.0u", "2.2u", "2.4u", "2.7u", "3.0u", "3.3u", "3.6u", "3.9u", "4.3u",
			"4.7u", "5.1u", "5.6u", "6.2u", "6.8u", "7.5u", "8.2u", "8.7u", "9.1u", "10u", "11u", "12u", "13u", "15u",
			"16u", "18u", "20u", "22u", "24u", "27u", "30u", "33u", "36u", "39u", "43u", "47u", "51u", "56u", "62u",
			"68u", "75u", "82u", "87u", "91u", "100u", "110u", "120u", "130u", "150u", "160u", "180u", "200u", "220u",
			"240u", "270u", "300u", "330u", "360u", "390u", "430u", "470u", "510u", "560u", "620u", "680u", "750u",
			"820u", "870u", "910u" };

}// .StandardValues
