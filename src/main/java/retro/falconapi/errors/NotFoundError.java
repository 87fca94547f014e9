package retro.falconapi.errors;

/**
 * The API does not know what was asked for (HTTP 404).
 */
public class NotFoundError extends FalconError {
}
