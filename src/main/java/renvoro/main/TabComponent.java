/*
 * A transparent panel used as a tab's header, holding a label and a small borderless × button. The
 * label takes its text from the pane's title for this tab. The button reports a mouse press to the
 * pane's TabbedPaneMousePointer; the action listeners added through addButtunActionListener fire
 * later, when the click completes.
 */
package renvoro.main;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tab header: the tab's title and a close button.
 */
public class TabComponent extends JPanel {
	private static final long serialVersionUID = 4127480935426733512L;
	private final JButton button = new JButton("×");

	public TabComponent(final JTabbedPane jTabbedPane) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setOpaque(false);
		// The title is read from the pane each time it is painted, so it follows setTitleAt.
		JLabel label = new JLabel() {
			private static final long serialVersionUID = 1L;

			@Override
			public String getText() {
				int i = jTabbedPane.indexOfTabComponent(TabComponent.this);
				// The index is -1 before the panel is set on a tab or after it is removed, and the
				// empty text avoids asking for a title at an invalid index.
				return i == -1 ? "" : jTabbedPane.getTitleAt(i);
			}
		};
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		add(label);
		button.setMargin(new Insets(0, 2, 0, 2));
		// Not focusable, so clicking the close button does not pull focus away from the tab's
		// content.
		button.setFocusable(false);
		button.setBorderPainted(false);
		button.setContentAreaFilled(false);
		button.setToolTipText("close");
		// A press on the button tells the pane's pointer which tab it is on.
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The property is keyed by the class object and set in TabbedPaneMousePointer's
				// constructor; a pane without one is simply skipped.
				Object pointer = jTabbedPane.getClientProperty(TabbedPaneMousePointer.class);
				if (pointer != null) ((TabbedPaneMousePointer) pointer).pointed(e);
			}
		});
		add(button);
	}

	public void addButtunActionListener(ActionListener l) {
		button.addActionListener(l);
	}
}
