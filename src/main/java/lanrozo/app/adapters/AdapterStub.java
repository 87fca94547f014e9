/*
 * Declares an empty public class with no fields or methods, so it holds no behaviour.
 */
package lanrozo.app.adapters;

public class AdapterStub
{
}
