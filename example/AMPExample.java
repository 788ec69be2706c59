// Does the Unity game's part, which Unity can't play here: it calls the plug-in's start, AMPHook,
// as the game would, and the UnityPlayer stand-in prints what the listener receives.
import com.draviro.amps.AMPHook;

public class AMPExample {

	public static void main(String[] args) {
		if (args.length < 2) {
			System.out.println("Usage: AMPExample <download path> <app name> <asset>...");
			return;
		}
		// Initialize first: for a path never initialized, later calls only report that no manager
		// is initialized.
		AMPHook.InitDMOAssetManagerWithPath("Listener", args[0], args[1], "en", "high", "1.0", "normal");
		AMPHook.IsCatalogDownloaded(args[0]);
		for (int i = 2; i < args.length; i++) {
			AMPHook.VersionOfFile(args[0], args[i]);
			AMPHook.DownloadAssetWithName(args[0], args[i]);
		}
	}
}
