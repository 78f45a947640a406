// Stand-in for JEI's typed ingredient: the ingredient being dragged.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
	T getIngredient();
}
