// Stand-in of the Bukkit API (org.bukkit) for tests and the console host: written from the plug-in's calls, not Bukkit's code.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/**
 * shape() skips Bukkit's checks of one to three rows of equal length, each one to three characters
 * long, and each shape() call clears all ingredients set before it.
 */
public class ShapedRecipe implements Recipe {
	private final NamespacedKey key;
	private final ItemStack output;
	private String[] rows;
	private final Map<Character, ItemStack> ingredients = new LinkedHashMap<>();

	/** The old keyless form: the recipe gets a random key. */
	@Deprecated
	public ShapedRecipe(ItemStack result) {
		this(NamespacedKey.randomKey(), result);
	}

	public ShapedRecipe(NamespacedKey key, ItemStack result) {
		this.key = key;
		this.output = result.clone();
	}

	public ShapedRecipe shape(String... shape) {
		rows = shape.clone();
		ingredients.clear();
		for (String row : shape)
			for (char c : row.toCharArray())
				ingredients.put(c, null);
		return this;
	}

	public ShapedRecipe setIngredient(char key, Material ingredient) {
		if (!ingredients.containsKey(key))
			throw new IllegalArgumentException("Symbol does not appear in the shape: " + key);
		ingredients.put(key, new ItemStack(ingredient, 1));
		return this;
	}

	public String[] getShape() {
		return rows.clone();
	}

	public Map<Character, ItemStack> getIngredientMap() {
		Map<Character, ItemStack> copy = new LinkedHashMap<>();
		for (Map.Entry<Character, ItemStack> entry : ingredients.entrySet())
			copy.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().clone());
		return copy;
	}

	public NamespacedKey getKey() {
		return key;
	}

	@Override
	public ItemStack getResult() {
		return output.clone();
	}
}
