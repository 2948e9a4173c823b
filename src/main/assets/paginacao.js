/*
 * Reader page (MyFragment): a tap on the left zone (.prev) goes back one screen of text, and on the
 * first screen to the previous page with anterior(); a tap on the right zone (.next) goes forward
 * one screen, and on the last screen to the next page with proximo(). MyFragment defines anterior()
 * and proximo(), which call the app.
 */
$(function () {
	$('.prev').on('click', function () {
		var topo = $(window).scrollTop();
		if (topo > 0) {
			$(window).scrollTop(Math.max(0, topo - $(window).height()));
		} else {
			anterior();
		}
	});

	$('.next').on('click', function () {
		var topo = $(window).scrollTop();
		var altura = $(window).height();
		if (topo + altura + 1 < $(document).height()) {
			$(window).scrollTop(topo + altura);
		} else {
			proximo();
		}
	});
});
