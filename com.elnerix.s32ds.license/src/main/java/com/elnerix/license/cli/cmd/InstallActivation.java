/*
 * Command run, meant for installers: asks for activation IDs until one activates a feature
 * matching the -prod, -feature and -version parameters. Each round rejects IDs that already list
 * activated features on this machine. It then lets the user activate online or offline through
 * ActivateUI's helpers and reads the activated features back from the CLL. On a mismatch the user
 * may return the license, online or with an offline request file, before being asked again. It
 * ends when the ID dialog is cancelled, with EXIT_ERROR, or on a match, with 42.
 */
package com.elnerix.license.cli.cmd;

import com.elnerix.license.cli.ISettings;
import com.elnerix.license.cll.CLLFeatureDetail;
import com.elnerix.license.cll.CLLReason;
import com.elnerix.license.cll.ICLL;

import java.io.File;

import javax.swing.JOptionPane;

public class InstallActivation extends AbstractCommand {

	public InstallActivation(ICLL cll, ISettings settings) {
		super(cll, settings);
	}

	@Override
	public String getName() {
		return "run";
	}

	@Override
	public String getOneLineDesc() {
		return "run activateUI and verify (to use in installation)";
	}

	@Override
	public boolean canExecute() {
		if (getProblemDescription() == null) {
			return true;
		}
		return false;
	}

	@Override
	public String getProblemDescription() {
		String rootProblems = super.getProblemDescription();
		if (rootProblems != null) {
			return rootProblems;
		}

		// All three values are compared against the activated features after activation.
		if(getSettings().getParam("prod") == null)
			return "Product name missing";
		if(getSettings().getParam("feature") == null)
			return "Feature name missing";
		if(getSettings().getParam("version") == null)
			return "Feature version missing";


		return null;
	}

	@Override
	public int execute() {
		// setupProxy relies on -proxy having been parsed by getProblemDescription, which CLI runs
		// first through canExecute.
		super.setupProxy();
		getCll().setFNOUrlForTesting(isTestFNO());

		// Holds the last ID so the dialog opens prefilled with it on the next round; it starts
		// empty.
		String actId = "";
		for(;;) {
			actId = askActiId(actId);
			if(actId == null){
				System.err.println("No activation Id was entered");
				return EXIT_ERROR;
			}

			try {
				CLLFeatureDetail feature;
				// A non-null result means this ID already has features here. The user is told the
				// first one and asked for an ID again.
				if((feature = getCll().listActivatedFeatures(actId, null)) != null){
					String msg = String.format("Activation ID is already used on this station for %s.",
							feature.getProductName() + " " + feature.getFeatureName() + " " + feature.getFeatureVersion());
					UIUtils.showMessageDialog(ActivateUI.TITLE, msg);
					System.err.println("Activation ID " + actId + "; " + msg);
					continue;
				}
			} catch (Throwable e) {
				// Fallthrough, just in case this function throws error
				e.printStackTrace();
			}
			// EXIT_ERROR covers both a failed activation and a cancelled dialog, and either leads
			// to a new ID prompt.
			if (activate(actId) == EXIT_ERROR) {
				// Activation failed or was cancelled
				// Ask for new Activation ID
				continue;
			} else {
				// We have activated features, check if here is expected
				CLLFeatureDetail newFeatures = getCll().listActivatedFeatures(actId, null);

				String prod = getSettings().getParam("prod");
				String name = getSettings().getParam("feature");
				String version = getSettings().getParam("version");

				// Returns 42 rather than EXIT_OK; CLI passes it through as the exit code.
				if (isFeatureHere(prod, name, version, newFeatures)) {
					// Activation OK, stop loop
					return 42;
				} else {
					boolean returnFeature = UIUtils.showConfirmDialog(ActivateUI.TITLE, "Your Activation ID is for another feature. " +
							"Do you want to return it?");

					// Uses print, so no newline follows; newFeatures is printed through its
					// toString.
					System.err.print(String.format("Activation ID %s is for %s but expected %s:%s:%s feature",
							actId, newFeatures, prod, name, version));

					if (returnFeature) {
						// Ask user how to return, then - return license for featured activated for specified Activation ID
						while (returnLicenseUI(actId) != EXIT_OK)
							;
					}
				}
			}
		}
	}

	/**
	 * Cancel returns null. An entry that is empty after trimming shows a warning and asks again
	 * with the same initial text.
	 */
	private String askActiId(String inital) {
		String actId;
		for(;;) {
			actId = ActivateUI.showInputDialog("Activation ID", inital);
			if (actId == null) {
				return null;
			}
			if (actId.length() == 0) {
				JOptionPane.showMessageDialog(null, "Please input Activation ID.", "Empty Activation ID", JOptionPane.WARNING_MESSAGE);
			} else {
				return actId;
			}
		}
	}

	/**
	 * Walks the linked list through getNext and needs all three fields to be equal,
	 * case-sensitive. For example, prod P, feature F and version 1.0 match only an entry with
	 * exactly those values.
	 */
	private boolean isFeatureHere(String prod, String name, String version, CLLFeatureDetail newFeatures) {
		if (newFeatures == null)
			return false;

		CLLFeatureDetail cur = newFeatures;
		while (cur != null) {
			if (cur.getFeatureName().equals(name)
					&& cur.getFeatureVersion().equals(version)
					&& cur.getProductName().equals(prod)) {

				return true;

			}
			cur = cur.getNext();
		}
		return false;
	}

	private int activate(String actId) {
		try {
			String[] options = new String[] {
					"Online",
					"Offline"
			};

			int defaultOption = 0;
			// Index 0 is online and 1 is offline. Any other value, such as from closing the
			// dialog, ends as EXIT_ERROR and so leads to a new ID prompt.
			int type = JOptionPane.showOptionDialog(
					null,
					"Choose activation type",
					ActivateUI.TITLE,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[defaultOption]);

			switch (type) {
				case 0:
					return ActivateUI.activateOnline(actId, getCll());
				case 1:
					return ActivateUI.activateOffline(actId, getCll());
				default:
					System.out.println("Wrong activation type selected (HOW??)");
					break;
			}
			return EXIT_ERROR;
		} catch (Exception e1) {
			e1.printStackTrace();
			UIUtils.showMessageDialog(ActivateUI.TITLE, e1.getMessage());
			return EXIT_ERROR;
		}
	}

	private int returnLicenseUI(String actId) {
		try {
			String[] options = new String[] {
					"Online",
					"Offline"
			};

			int defaultOption = 0;
			int type = JOptionPane.showOptionDialog(
					null,
					"Choose deactivation type",
					ActivateUI.TITLE,
					JOptionPane.YES_NO_OPTION,
					JOptionPane.INFORMATION_MESSAGE,
					null,
					options,
					options[defaultOption]);

			switch (type) {
				case 0:
					return returnOnline(actId);
				case 1:
					return returnOffline(actId);
				default:
					System.out.println("Wrong activation type selected (HOW??)");
					break;
			}
			return EXIT_ERROR;
		} catch (Exception e1) {
			e1.printStackTrace();
			UIUtils.showMessageDialog(ActivateUI.TITLE, e1.getMessage());
			return EXIT_ERROR;
		}
	}

	public int returnOnline(String actID) {
		// false with no file selects the online return.
		CLLReason result = getCll().returnLicense(actID, false, null);
		if (result == null) {
			return EXIT_OK;
		} else {
			UIUtils.showMessageDialog(ActivateUI.TITLE, result.getErrorString());
			System.err.println(result);
			return EXIT_ERROR;
		}
	}

	public int returnOffline(String actID) {
		File request = null;
		do {
			request = UIUtils.chooseFile("Offline return request", "Save", new File("request.xml"));
			if (request == null) {
				System.out.println("Exit by user request (no file selected)");
				return EXIT_ERROR;
			}
			if (request.exists()) {
				int optionYesNo = JOptionPane.showConfirmDialog(null,
						"File already exists, are you sure you want to overwrite it?",
						"Warning", JOptionPane.YES_NO_OPTION);
				if (optionYesNo != JOptionPane.YES_OPTION) {
					request = null;
				}
			}
		}
		while (request == null);

		// Only writes the offline return request file; no response is processed here, and EXIT_OK
		// follows once the CLL accepts the request.
		CLLReason requestResult = getCll().returnLicense(actID, true, request.getAbsolutePath());
		if (requestResult != null) {
			UIUtils.showMessageDialog(ActivateUI.TITLE, requestResult.getErrorString());
			return EXIT_ERROR;
		}
		return EXIT_OK;
	}
}
