/*
 * Collects warnings, one per source name, into text shown in the shared GBL.warningBox, which the
 * constructor styles red. A Swing timer running every 100 ms shows the box while any source is
 * recorded and hides it once clear() empties the list. clear does not reset the box's text.
 */
package jalnobex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.Timer;

public class WarnDialog {
	String warnings = "";
	ArrayList<String> warners = new ArrayList<String>();
	
	public void addWarn(String who, String what) {
		// A later warning from a source already listed is ignored, even when its text differs.
		for (String warner : warners) {
			if (warner.equals(who)) {
				return;
			}
		}
		warners.add(who);
		warnings = warnings+"\n"+who;
		warnings = warnings+"\n  "+what;
		
		GBL.warningBox.setValue("WARNINGS:"+warnings);
		warnCycles = 20;
		
	}
	public void clear() {
		warnings = "";
		warners.clear();
	}
	int warnCycles = 0;
	Timer repeater;
	
	public WarnDialog(String name, JFrame inside) {
		
		GBL.warningBox.setB(true);

		GBL.warningBox.setF(true);
		GBL.warningBox.setColor(Color.RED);
		
		ActionListener taskPerformer = new ActionListener() {
			

			@Override
			public void actionPerformed(ActionEvent evt) {
				boolean visible = warners.size() != 0;
				if (visible != GBL.warningBox.isVisible()) {
					GBL.warningBox.setVisible(visible);
				}
				
			}
		};	
		repeater = new Timer(100,taskPerformer);
		repeater.setDelay(100);
		repeater.start();
	}

}
