/*
 * Empty abstract base class; MnnFaceDetector binds E to its listener type.
 */
package app.effect.detector

abstract class BaseDetector<E> {
}
