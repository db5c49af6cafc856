/*
 * Fetches the service's language list once, when built, so completion never calls the service and
 * a failure there stops construction. Only the first argument is completed, by case-sensitive
 * prefix, so e gives every listed code starting with e.
 */
package com.cytetor.easytranslate;

import com.google.cloud.translate.Language;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/** Completes /translate with the codes of the languages the translation service lists. */
public class ETTabCompleter implements TabCompleter {

    List<String> languageCodes = new ArrayList<>();

    public ETTabCompleter(EasyTranslatePlugin plugin) {
        for (Language language : plugin.translator.listSupportedLanguages()) {
            languageCodes.add(language.getCode());
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        for (String code : languageCodes) {
            if (args.length == 1 && code.startsWith(args[0])) {
                completions.add(code);
            }
        }
        return completions;
    }
}
