// Stand-in for JEI's recipe lookups: the recipes (or categories) found, with or without hidden ones.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

public interface IRecipeLookup<T> {
    IRecipeLookup<T> includeHidden();

    Stream<T> get();
}
