package today.app.musicstrobe;

/**
 * The fast (timer) strobe service as the manifest and StrobeApplication name it.
 */
public class ServiceFastStrobeExtended extends FastStrobeService {
}
