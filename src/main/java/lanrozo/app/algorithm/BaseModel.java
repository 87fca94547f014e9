/*
 * Empty abstract base type with no members, so subclasses inherit no state or behaviour from it.
 */
package lanrozo.app.algorithm;

public abstract class BaseModel {

}
