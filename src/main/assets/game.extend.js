/* Placeholder: stands in for the game's extension script, which AppWebViewClient injects into every page. */
document.documentElement.setAttribute('data-extended', 'true');
