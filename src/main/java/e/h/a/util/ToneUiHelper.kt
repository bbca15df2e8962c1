package e.h.a.util

/**
 * The tone values of the camera (brightness, contrast, ... exposure) as kept between screens; NaN
 * means not set, and vignetteId is -1 while no vignette is applied.
 */
class ToneUiHelper {
    var brightness: Float = Float.NaN
    var contrast: Float = Float.NaN
    var saturation: Float = Float.NaN
    var sharpen: Float = Float.NaN
    var vignette: Float = Float.NaN
    var temperature: Float = Float.NaN
    var vignetteId: Int = -1
    var tint: Float = Float.NaN
    var highlights: Float = Float.NaN
    var shadows: Float = Float.NaN
    var lightSensation: Float = Float.NaN
    var fade: Float = Float.NaN
    var exposure: Float = Float.NaN
    var graininess: Float = Float.NaN
}
