/*
 * Shows a window where a load level from 0 to 10 is chosen with a slider or typed into an integer
 * field, and turns it into the polling delay of a ClientHTTP at 1000 ms per step. A committed
 * field value is copied onto the slider through a property listener, and the slider's change
 * listener alone calls setSleep, so both controls reach the client by one path. The widgets are
 * built lazily by getter methods starting from getJFrame; main starts the polling thread before
 * showing the window.
 */
package fr.velvania.demo.client.gui;

import fr.velvania.demo.client.ClientHTTP;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class ClientHTTPGui {

	private JFrame jFrame = null;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JSlider jSlider = null;
	
	/**
	 * The initial value 1 is sent to the client when the window is created, since the slider
	 * listener is added after the slider has it.
	 */
	private static int SERVLET_LOAD_MAX = 10;
	private static int SERVLET_LOAD_MIN = 0;
	private static int SERVLET_LOAD_INIT = 1;

	private JPanel jPanel = null;
	private JFormattedTextField jFormattedTextField = null;
	
	private ClientHTTP clientHttp = null;

	/**
	 * Fonction constructeur
	 * @param clientHttp Client http a gerer.
	 */
	public ClientHTTPGui(ClientHTTP clientHttp){
		this.clientHttp = clientHttp;
		// The slider and the field are built holding this same initial value before their
		// listeners are attached, so no change event delivers it; the client gets its 1000 ms
		// delay here instead.
		clientHttp.setSleep(SERVLET_LOAD_INIT * 1000);
	}
	
	/**
	 * This method initializes jFrame	
	 * 	
	 * @return javax.swing.JFrame	
	 */
	private JFrame getJFrame() {
		if (jFrame == null) {
			jFrame = new JFrame();
			jFrame.setSize(new Dimension(411, 180));
			jFrame.setTitle("Load of the servlet \"Jade demonstration\"");
			jFrame.setContentPane(getJContentPane());
			jFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// Ending the JVM also stops the polling thread, whose loop never returns on
					// its own.
					System.exit(0);
				}
			});
		}
		return jFrame;
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridLayout gridLayout = new GridLayout(2, 1);
			gridLayout.setColumns(1);
			// Zero rows lets the grid add as many rows as needed in its single column, so the
			// label and field panel sits above the slider.
			gridLayout.setRows(0);
			jContentPane = new JPanel();
			jContentPane.setLayout(gridLayout);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJSlider(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			jLabel.setText("Load Servlet \"Jade demonstration\"");
		}
		return jLabel;
	}

	/**
	 * This method initializes jSlider	
	 * 	
	 * @return javax.swing.JSlider	
	 */
	private JSlider getJSlider() {
		if (jSlider == null) {
			jSlider = new JSlider(JSlider.HORIZONTAL, SERVLET_LOAD_MIN, SERVLET_LOAD_MAX, SERVLET_LOAD_INIT);
			jSlider.setMajorTickSpacing(1);
			jSlider.setPaintTicks(true);
			jSlider.setPaintLabels(true);
			
			jSlider.addChangeListener(new ChangeListener(){
				
				public void stateChanged(ChangeEvent e) {
					JSlider source = (JSlider)e.getSource();
					// Only the final position is applied while dragging, so the delay changes once
					// per drag. A value of 0 gives no pause between requests; 10 gives 10000 ms.
					if (!source.getValueIsAdjusting()) {
						int load = source.getValue();
						clientHttp.setSleep(load * 1000);
						System.out.println(load);
					}
				}
			});
		}
		return jSlider;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(new GridLayout(1, 2));
			jPanel.add(getJLabel(), null);
			jPanel.add(getJFormattedTextField(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jFormattedTextField	
	 * 	
	 * @return javax.swing.JFormattedTextField	
	 */
	private JFormattedTextField getJFormattedTextField() {
		if (jFormattedTextField == null) {
			NumberFormat numberFormat = NumberFormat.getIntegerInstance();
			NumberFormatter formatter = new NumberFormatter(numberFormat);
			formatter.setMinimum(new Integer(SERVLET_LOAD_MIN));
			formatter.setMaximum(new Integer(SERVLET_LOAD_MAX));
			jFormattedTextField = new JFormattedTextField(formatter);
			jFormattedTextField.setValue(new Integer(SERVLET_LOAD_INIT));
			jFormattedTextField.setColumns(5);
			
			jFormattedTextField.addActionListener(new ActionListener(){
				
				public void actionPerformed(ActionEvent e) {
					// Fires on Enter. Text that is not an integer or lies outside 0 to 10 fails
					// the formatter's check and is only flagged, leaving the last committed value
					// in place.
					if (!jFormattedTextField.isEditValid()) { //The text is invalid.
						Toolkit.getDefaultToolkit().beep();
						jFormattedTextField.selectAll();
					} else try {              //The text is valid,
						jFormattedTextField.commitEdit();     //so use it.
					} catch (ParseException exc) { }
				
				}
			});
			
			jFormattedTextField.addPropertyChangeListener(new PropertyChangeListener(){

				public void propertyChange(PropertyChangeEvent e) {
					 if ("value".equals(e.getPropertyName())) {
						 Number value = (Number)e.getNewValue();
						 // Setting the slider value fires its change listener, which passes the
						 // new delay to the client; the slider never writes back to the field, so
						 // the two listeners do not loop.
						 if (jSlider != null && value != null) {
							 jSlider.setValue(value.intValue());
						 }
					 }
				}
				
			});
		}
		return jFormattedTextField;
	}

	public static void main(String[] args) {
		ClientHTTP clientHttp = new ClientHTTP();
		
		ClientHTTPGui gui = new ClientHTTPGui(clientHttp);
		
		// Lance la connection au serveur http
		Thread t = new Thread(clientHttp);
		t.start();

		JFrame frame = gui.getJFrame();
		// pack resizes the frame to its components' preferred sizes, replacing the size set in
		// getJFrame.
		frame.pack();
		frame.setVisible(true);
	}

}
