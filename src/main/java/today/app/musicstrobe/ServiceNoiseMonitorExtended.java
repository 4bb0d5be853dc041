package today.app.musicstrobe;

/**
 * The noise strobe service as the manifest and StrobeApplication name it.
 */
public class ServiceNoiseMonitorExtended extends NoiseStrobeService {
}
