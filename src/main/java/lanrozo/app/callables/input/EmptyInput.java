package lanrozo.app.callables.input;

/**
 * Input with no fields of its own, for callables that need no parameters.
 */
public final class EmptyInput extends BaseInput {
  public EmptyInput() {
    // all base parameters take their default values
    super();
  }
}
