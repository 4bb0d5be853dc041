package today.app.musicstrobe;

/**
 * The internal (output mix) strobe service as the manifest and StrobeApplication name it.
 */
public class ServiceInternalMonitorExtended extends InternalStrobeService {
}
