Русская проза|ru.al
Цвет и картинки|/txt/colors.txt
Текст в windows-1251|/txt/cp1251.txt
Текст по сети|http://localhost:8000/txt/story.txt
