package utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A text editing dialog. It does not block: popUp shows it and returns, and the onClose listener
 * runs once it closes. It closes with the command of the button pressed: "done" (the edited text,
 * once the verifier accepts it), "cancel" (also the window's close box), or one of the options,
 * whose text is the command.
 */
public class TextDialog {

	/** Checks text before "done" closes the dialog. */
	public interface Verifier {
		/** An Integer is the position of an error in value; anything else accepts it. */
		Object verify(String value);
	}

	String title;
	JDialog dialog = null;
	JTextArea textArea;
	JLabel status;
	Verifier verifier;
	ActionListener onClose;
	String terminatingCommand = "cancel";
	String text = "";

	/** Nothing is shown until popUp. */
	public TextDialog(String title) {
		this.title = title;
	}// .ctor

	/**
	 * Shows text for editing over the frame, with a button per option and "cancel" and "done".
	 * If the dialog is already open it is only brought to the front.
	 */
	public void popUp(JFrame frame, String text, Verifier verifier, ArrayList<String> options, ActionListener onClose) {
		if (dialog != null && dialog.isVisible()) {
			dialog.toFront();
			return;
		}
		this.verifier = verifier;
		this.onClose = onClose;
		this.text = text;
		terminatingCommand = "cancel";

		dialog = new JDialog(frame, title, false);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent e) {
				close("cancel");
			}
		});

		textArea = new JTextArea(text);
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 14));
		textArea.setTabSize(4);
		status = new JLabel(" ");

		// every button closes with its own text as the command
		ActionListener buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonPressed(e.getActionCommand());
			}
		};
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (options != null) {
			for (String option : options) {
				buttons.add(makeButton(option, buttonListener));
			}
		}
		buttons.add(makeButton("cancel", buttonListener));
		buttons.add(makeButton("done", buttonListener));

		JPanel south = new JPanel(new BorderLayout());
		south.add(status, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		dialog.add(new JScrollPane(textArea), BorderLayout.CENTER);
		dialog.add(south, BorderLayout.SOUTH);
		dialog.setSize(600, 400);
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		textArea.requestFocusInWindow();
	}// popUp

	JButton makeButton(String command, ActionListener listener) {
		JButton button = new JButton(command);
		button.setActionCommand(command);
		button.addActionListener(listener);
		return button;
	}// makeButton

	/**
	 * "done" asks the verifier first: an Integer answer keeps the dialog open with the caret at
	 * that position. Other buttons close at once.
	 */
	void buttonPressed(String command) {
		if (command.equals("done") && verifier != null) {
			Object answer = verifier.verify(textArea.getText());
			if (answer instanceof Integer) {
				int at = Math.max(0, Math.min((Integer) answer, textArea.getText().length()));
				status.setText("Error at position " + at);
				textArea.setCaretPosition(at);
				textArea.requestFocusInWindow();
				return;
			}
		}
		close(command);
	}// buttonPressed

	/** Keeps the text and the command, closes and tells onClose. */
	void close(String command) {
		terminatingCommand = command;
		text = textArea.getText();
		dialog.dispose();
		if (onClose != null) {
			onClose.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
		}
	}// close

	/** "done", "cancel" or the option chosen. */
	public String getTerminatingCommand() {
		return terminatingCommand;
	}// getTerminatingCommand

	/** The text as it was when the dialog closed. */
	public String getText() {
		return text;
	}// getText
}// class TextDialog
